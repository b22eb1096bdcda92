/*
 * Treats null, empty and whitespace-only strings alike as empty, since trim() runs before the
 * length check.
 */
package com.altemex.athena.phone.passport;

public class StringHandler {

    public static boolean isNullorEmpty(String string) {
        return string == null || (string.trim().length() == 0);
    }
}
