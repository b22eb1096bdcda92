/*
 * Carries a phone's udid, a token and a connection access id, adding these to the fields inherited
 * from BaseInfo.
 */
package com.altemex.athena.phone.message.bean;

public class OnOffLineMessage extends BaseInfo {
    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String phoneUdid;
    String token;
    String connAccessId;

    public String getPhoneUdid() {
        return phoneUdid;
    }

    public void setPhoneUdid(String phoneUdid) {
        this.phoneUdid = phoneUdid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getConnAccessId() {
        return connAccessId;
    }

    public void setConnAccessId(String connAccessId) {
        this.connAccessId = connAccessId;
    }
}
