package com.altemex.athena.phone.message.bean;

/**
 * The Wi-Fi a robot is told to join.
 */
public class ModifyWifiInfo extends BaseInfo {
    private String ssid;
    /**
     * The robot named by the inherited udid is the one told to join this network.
     */
    private String password;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
