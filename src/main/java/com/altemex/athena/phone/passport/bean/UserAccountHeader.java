package com.altemex.athena.phone.passport.bean;

import java.util.Map;

/**
 * Passport form of an account (phone number, mail or name) with an optional password.
 */
public class UserAccountHeader extends PassportHeader {
    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected void fields(Map<String, String> out) {
        // This order fixes the signed text; an unset password drops out entirely.
        out.put("account", account);
        out.put("password", password);
    }
}
