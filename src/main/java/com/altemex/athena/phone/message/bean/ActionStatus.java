package com.altemex.athena.phone.message.bean;

/**
 * Status codes of an action response and their text.
 */
public class ActionStatus {
    public static final int SUCCESS = 0;

    public static String getStateDetail(int status) {
        // Any status other than 0, negative values included, reads as fail.
        return status == SUCCESS ? "success" : "fail";
    }
}
