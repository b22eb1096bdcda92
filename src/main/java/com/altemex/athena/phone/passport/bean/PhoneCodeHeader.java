package com.altemex.athena.phone.passport.bean;

import java.util.Map;

/**
 * Passport form of a phone number with its SMS code and, for register and reset, a password.
 */
public class PhoneCodeHeader extends PassportHeader {
    private String userCell;
    private String phoneCode;
    private String password;

    public void setUserCell(String userCell) {
        this.userCell = userCell;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected void fields(Map<String, String> out) {
        // This order is the signing order; changing it changes the signature.
        out.put("userCell", userCell);
        out.put("phoneCode", phoneCode);
        // Left unset outside register and reset, the password drops out of signature and form.
        out.put("password", password);
    }
}
