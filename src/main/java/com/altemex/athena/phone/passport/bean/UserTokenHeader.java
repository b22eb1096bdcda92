package com.altemex.athena.phone.passport.bean;

import java.util.Map;

/**
 * Passport form that trades a flush token for an access token.
 */
public class UserTokenHeader extends PassportHeader {
    private String flushToken;

    public void setFlushToken(String flushToken) {
        this.flushToken = flushToken;
    }

    @Override
    protected void fields(Map<String, String> out) {
        // The only field, so the flush token alone is signed.
        out.put("flushToken", flushToken);
    }
}
