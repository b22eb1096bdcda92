package com.altemex.athena.phone.message.bean;

import java.util.List;

/**
 * The smart-home device list of the robot.
 */
public class SmartDeviceResp {
    /**
     * Stays null when the JSON has no smartDevices key.
     */
    private List<SmartDevice> smartDevices;

    public List<SmartDevice> getSmartDevices() {
        return smartDevices;
    }
}
