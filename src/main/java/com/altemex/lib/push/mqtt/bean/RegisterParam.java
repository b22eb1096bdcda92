/*
 * Registration sent to the message centre; registerMqtt turns it into JSON with Gson, so the field
 * names are the JSON keys. Only appKey can be read back, and it is kept for later unread queries.
 * Unset strings are left out of the JSON, and appOsType is sent as 0.
 */
package com.altemex.lib.push.mqtt.bean;

/**
 * The registration of a client at the message centre.
 */
public class RegisterParam {
    private String appKey;
    private String appSecret;
    private String tcDeviceId;
    private String token;
    private String udid;
    private int appOsType;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setTcDeviceId(String tcDeviceId) {
        this.tcDeviceId = tcDeviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAppOsType(int appOsType) {
        this.appOsType = appOsType;
    }
}
