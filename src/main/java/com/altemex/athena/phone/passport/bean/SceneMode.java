/*
 * Mutable description of one scene mode: its type, the device udid, an on/off flag, start and stop
 * times, and the list of device operations to perform. The static strings give known scene type
 * names and a key for passing a scene mode around. Nothing here checks that sceneType is one of
 * those names or that the times are well formed.
 */
package com.altemex.athena.phone.passport.bean;

import com.altemex.athena.phone.message.bean.SmartDevice;

import java.util.List;

public class SceneMode {

    /**
     * Candidate values for sceneType; setSceneType accepts any string, so these are only
     * conventions.
     */
    public static final String MODE_SLEEP = "sleep";
    public static final String MODE_NIGHT = "nightMode";
    public static final String MODE_ALTER = "alertMode";
    public static final String MODE_GO_HOME = "go_home";
    public static final String MODE_LEAVE_HOME = "leave_home";
    public static final String SENCE_MODE_KEY = "SENCE_MODE_KEY";
    private String sceneType;
    private String udid;
    private boolean isOpen;
    /**
     * Times are kept as raw strings, so parsing and range checks happen wherever they are read.
     */
    private String startTime;
    private String stopTime;
    /**
     * The list reference is stored and returned as given, so callers that mutate it change this
     * object's state too.
     */
    private List<SmartDevice> operations;

    public SceneMode() {

    }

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

    /**
     * The setter is named setOpen rather than setIsOpen, which matters to tools that map fields by
     * accessor name.
     */
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public List<SmartDevice> getOperations() {
        return operations;
    }

    public void setOperations(List<SmartDevice> operations) {
        this.operations = operations;
    }
}
