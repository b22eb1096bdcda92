/*
 * Write-only bundle of the phone's udid, pUdid, phone number and app key, filled by
 * DeviceUtils.getDeviceProfile; there are no getters.
 */
package com.altemex.athena.phone.message.profile;

/**
 * The phone as it announces itself when binding a robot.
 */
public class DeviceProfileInfo {
    private String udid;
    private String pUdid;
    private String phoneNumber;
    private String appKey;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setpUdid(String pUdid) {
        this.pUdid = pUdid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
