package com.altemex.athena.phone.netconnect.config;

/**
 * What the phone posts to the robot's hotspot server: the network to join and where to report.
 */
public class ChatMessage {

    /**
     * Nothing here reads these fields; a reflection-based JSON writer would post them under these
     * names.
     */
    private String phoneid;
    private String ssid;
    private String passwd;
    /**
     * Left unset, the security type is 0.
     */
    private int securitytype;
    private String ip;
    private String content;

    public void setPhoneid(String phoneid) {
        this.phoneid = phoneid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSecuritytype(int securitytype) {
        this.securitytype = securitytype;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
