/*
 * Read-only holder for a voiceprint reply; with no setters its fields get values only by
 * reflection, such as a JSON parser matching keys to field names. status is an Integer, so it
 * stays null when absent.
 */
package com.altemex.athena.phone.passport;

/**
 * A passport voiceprint reply: {"status":0,"message","passportId","token","userName"}.
 */
public class ResultVO {
    private Integer status;
    private String message;
    private String passportId;
    private String token;
    private String userName;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPassportId() {
        return passportId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
