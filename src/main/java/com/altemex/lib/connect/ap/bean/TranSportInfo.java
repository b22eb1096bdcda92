package com.altemex.lib.connect.ap.bean;

/**
 * What phone and robot exchange over the hotspot: the phone sends the network to join and its own
 * address on that network; the robot answers with stateCode 801 and its boxId.
 */
public class TranSportInfo {

    /**
     * Gson uses these field names, including the capitalised SSID, as JSON keys. Renaming one
     * changes what the other end reads.
     */
    private String SSID;
    private String password;
    private int encryptType;
    private String phoneIp;
    private String boxId;
    /**
     * 0 until the robot answers. 801 is the code of the robot's reply.
     */
    private int stateCode;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public String getPhoneIp() {
        return phoneIp;
    }

    public void setPhoneIp(String phoneIp) {
        this.phoneIp = phoneIp;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "TranSportInfo{SSID=" + SSID + ", encryptType=" + encryptType + ", phoneIp=" + phoneIp
                + ", boxId=" + boxId + ", stateCode=" + stateCode + "}";
    }
}
