/*
 * Read-only passport reply; returnCode is text, so "0000" keeps its leading zeros, and result
 * holds the nested object.
 */
package com.altemex.athena.phone.passport.bean;

/**
 * A passport reply: {"returnCode":"0000","message":"…","result":{…}}.
 */
public class UserCResult {
    private String returnCode;
    private String message;
    private Result result;

    public String getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }
}
