/*
 * Exception whose message is the given message, or the fallback defaultMsg when that message is
 * null or empty.
 */
package com.altemex.athena.phone.passport;

public class PassportCallException extends Exception {

    private static final long serialVersionUID = -3550829173519827123L;

    public PassportCallException(String message, String defaultMsg) {
        super(StringHandler.isNullorEmpty(message) ? defaultMsg : message);
    }

}
