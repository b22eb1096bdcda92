/*
 * Holds the push-receive permission name as a reusable string constant.
 */
package com.altemex.athena.phone;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.altemex.athena.phone.permission.MIPUSH_RECEIVE";
  }
}
