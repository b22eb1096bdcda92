/*
 * Holds one robot's self-description (names, udid, app key and address) as plain getters and
 * setters. Being Serializable, an instance can be written whole with Java serialization, for
 * example into an Intent extra.
 */
package com.altemex.athena.phone.netconnect.config;

import java.io.Serializable;

/**
 * A robot as it reported itself to the phone on port 9997.
 */
public class HostInfo implements Serializable {

    private String hostName;
    private String clentName;
    private String udid;
    private String appKey;
    private String hostAddress;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getClentName() {
        return clentName;
    }

    public void setClentName(String clentName) {
        this.clentName = clentName;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    @Override
    public String toString() {
        // appKey is left out, so logging a HostInfo never prints it; the other four fields appear
        // even when null.
        return "HostInfo{hostName=" + hostName + ", clentName=" + clentName + ", udid=" + udid
                + ", hostAddress=" + hostAddress + "}";
    }
}
