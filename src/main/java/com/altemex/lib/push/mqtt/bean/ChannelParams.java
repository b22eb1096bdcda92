/*
 * Holds the settings for one push channel: app key, secret, platform type, device identifiers,
 * token and login flag. Callers fill it through the setters and read it back through the getters,
 * and toString serializes the whole object as JSON.
 */
package com.altemex.lib.push.mqtt.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChannelParams {
    private String appKey;
    /**
     * 平台
     */
    private int appOsType;
    private String appSecret;
    public String udid;
    /**
     * 自定义设备ID
     */
    private String tcDeviceId = "";
    private String token = null;
    private boolean isUserLogin = false;

    public String getAppKey() {
        return appKey;
    }

    public int getAppOsType() {
        return appOsType;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getTcDeviceId() {
        return tcDeviceId;
    }

    public String getToken() {
        // A null or empty token comes back as an empty string, so this getter never returns null.
        if (TextUtils.isEmpty(token)) {
            return "";
        } else {
            try {
                //UTF-8编码
                URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return token;
        }
    }

    public String getUdid() {
        return udid;
    }

    public boolean isUserLogin() {
        return isUserLogin;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppOsType(int appOsType) {
        this.appOsType = appOsType;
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

    public void setUserLogin(boolean userLogin) {
        isUserLogin = userLogin;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
