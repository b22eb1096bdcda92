/*
 * Holds a device's hardware description as a Gson-mapped bean: memory and CPU size as strings, a
 * set of boolean capability flags and a list of other sensors. Each field carries a
 * @SerializedName key equal to its own name, so renaming a field in Java keeps the JSON key
 * unchanged. Gson reads and writes the fields directly rather than through the getters and
 * setters, which serve only Java callers.
 */
package com.altemex.athena.phone.message.bean;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralInfo {
    /**
     * Memory and CPU values are kept as strings, so whatever units or format the sender uses pass
     * through unparsed; an absent key leaves the field null.
     */
    @SerializedName("totalMemory")
    @Nullable
    String totalMemory;
    @SerializedName("availableMemory")
    @Nullable
    String availableMemory;
    @SerializedName("cpuSize")
    @Nullable
    String cpuSize;
    /**
     * Boolean flags are primitives, so a missing key in the JSON leaves them false rather than
     * null.
     */
    @SerializedName("isRetainScreen")
    @Nullable
    boolean isRetainScreen;
    @SerializedName("isRetainCamera")
    @Nullable
    boolean isRetainCamera;
    @SerializedName("isSurpportGps")
    @Nullable
    boolean isSurpportGps;
    @SerializedName("isRetainSpeaker")
    @Nullable
    boolean isRetainSpeaker;
    @SerializedName("isSurpportBluetooth")
    @Nullable
    boolean isSurpportBluetooth;
    @SerializedName("isSurpportIndoorGps")
    @Nullable
    boolean isSurpportIndoorGps;
    @SerializedName("isSurpportDirectionBySound")
    @Nullable
    boolean isSurpportDirectionBySound;
    /**
     * Names of any further sensors; this stays null when the key is absent, and callers must check
     * for that before iterating.
     */
    @SerializedName("otherSensor")
    @Nullable
    List<String> otherSensor;

    @Nullable
    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(@Nullable String totalMemory) {
        this.totalMemory = totalMemory;
    }

    @Nullable
    public String getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(@Nullable String availableMemory) {
        this.availableMemory = availableMemory;
    }

    @Nullable
    public String getCpuSize() {
        return cpuSize;
    }

    public void setCpuSize(@Nullable String cpuSize) {
        this.cpuSize = cpuSize;
    }

    @Nullable
    public boolean isRetainScreen() {
        return isRetainScreen;
    }

    /**
     * The setter drops the "is" prefix of the field (setRetainScreen for isRetainScreen); the same
     * pattern holds for every boolean accessor pair in this class.
     */
    public void setRetainScreen(@Nullable boolean retainScreen) {
        isRetainScreen = retainScreen;
    }

    @Nullable
    public boolean isRetainCamera() {
        return isRetainCamera;
    }

    public void setRetainCamera(@Nullable boolean retainCamera) {
        isRetainCamera = retainCamera;
    }

    @Nullable
    public boolean isSurpportGps() {
        return isSurpportGps;
    }

    public void setSurpportGps(@Nullable boolean surpportGps) {
        isSurpportGps = surpportGps;
    }

    @Nullable
    public boolean isRetainSpeaker() {
        return isRetainSpeaker;
    }

    public void setRetainSpeaker(@Nullable boolean retainSpeaker) {
        isRetainSpeaker = retainSpeaker;
    }

    @Nullable
    public boolean isSurpportBluetooth() {
        return isSurpportBluetooth;
    }

    public void setSurpportBluetooth(@Nullable boolean surpportBluetooth) {
        isSurpportBluetooth = surpportBluetooth;
    }

    @Nullable
    public boolean isSurpportIndoorGps() {
        return isSurpportIndoorGps;
    }

    public void setSurpportIndoorGps(@Nullable boolean surpportIndoorGps) {
        isSurpportIndoorGps = surpportIndoorGps;
    }

    @Nullable
    public boolean isSurpportDirectionBySound() {
        return isSurpportDirectionBySound;
    }

    public void setSurpportDirectionBySound(@Nullable boolean surpportDirectionBySound) {
        isSurpportDirectionBySound = surpportDirectionBySound;
    }

    @Nullable
    public List<String> getOtherSensor() {
        // Returns the stored list itself, so changes a caller makes to it change this object's
        // state.
        return otherSensor;
    }

    public void setOtherSensor(@Nullable List<String> otherSensor) {
        this.otherSensor = otherSensor;
    }
}
