/*
 * Gson-mapped holder of a device's network type plus its inNetIp and outNetIp strings, each
 * nullable and exposed through plain getters and setters.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class DeviceNetState {
    /**
     * Each SerializedName key equals its field name, so renaming a field leaves the JSON key
     * unchanged. A key missing from the JSON leaves its field null.
     */
    @SerializedName("netType")
    @Nullable
    String netType;
    @SerializedName("inNetIp")
    @Nullable
    String inNetIp;
    @SerializedName("outNetIp")
    @Nullable
    String outNetIp;

    @Nullable
    public String getNetType() {
        return netType;
    }

    public void setNetType(@Nullable String netType) {
        this.netType = netType;
    }

    @Nullable
    public String getInNetIp() {
        return inNetIp;
    }

    public void setInNetIp(@Nullable String inNetIp) {
        this.inNetIp = inNetIp;
    }

    @Nullable
    public String getOutNetIp() {
        return outNetIp;
    }

    public void setOutNetIp(@Nullable String outNetIp) {
        this.outNetIp = outNetIp;
    }
}
