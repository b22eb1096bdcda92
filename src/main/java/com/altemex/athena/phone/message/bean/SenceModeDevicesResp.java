/*
 * Describes a scene: its type, a udid, a list of SmartDevice operations and an open flag.
 */
package com.altemex.athena.phone.message.bean;

import java.util.List;

public class SenceModeDevicesResp {
    private String sceneType;
    private String udid;
    private List<SmartDevice> operations;
    /**
     * Package-private, unlike the other fields; its accessors are isOpen and setIsOpen.
     */
    boolean isOpen;

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Returns the stored list reference, so callers share it and may see null if the list was
     * never set.
     */
    public List<SmartDevice> getOperations() {
        return operations;
    }

    public void setOperations(List<SmartDevice> operations) {
        this.operations = operations;
    }

}
