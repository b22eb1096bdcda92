package com.altemex.athena.phone.passport.bussinessbean;

/**
 * Who calls the business server: the phone's id and its access token (the envelope's "tcl").
 */
public class EffectiveToken {
    private String clientId;
    private String token;

    /**
     * The empty constructor lets the nested subclass and the setters fill the fields.
     */
    public EffectiveToken() {
    }

    public EffectiveToken(String clientId, String token) {
        this.clientId = clientId;
        this.token = token;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
