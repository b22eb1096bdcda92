package com.altemex.voicecodec.voiceconnect;

/**
 * The settings decoded from a voice code: the sender's device name, the network and its password.
 */
public class NetworkConfig {

    /**
     * Plain holder: every field starts null and is set one at a time, so readers must allow for
     * any field left unset.
     */
    private String devName;
    private String ssid;
    private String pwd;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
