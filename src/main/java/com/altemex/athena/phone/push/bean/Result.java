/*
 * Serializable marker interface for push results, with two name constants and an empty NullResult.
 */
package com.altemex.athena.phone.push.bean;

import java.io.Serializable;

public interface Result extends Serializable{

    static final String XI_MA_LA_YA = "XIMALAYA";
    static final String XIA_MI="XIA_MI";

    class NullResult implements  Result{

    }
}
