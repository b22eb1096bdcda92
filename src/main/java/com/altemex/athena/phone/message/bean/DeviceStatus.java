package com.altemex.athena.phone.message.bean;

/**
 * Whether the robot is online.
 */
public class DeviceStatus {
    private boolean online;

    /**
     * False when the JSON omits online, the boolean default.
     */
    public boolean getOnline() {
        return online;
    }
}
