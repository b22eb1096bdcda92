/*
 * One smart-home device with its code, name, type, room code and room name, an operator string and
 * a SmartStateParamter state. Only the operator and the state have setters here.
 */
package com.altemex.athena.phone.message.bean;

import java.io.Serializable;

/**
 * A smart-home device of the robot's home.
 */
public class SmartDevice implements Serializable {
    private String deviceCode;
    private String deviceName;
    private String deviceType;
    private String roomCode;
    private String roomName;
    private String operator;
    /**
     * SmartStateParamter is also Serializable, which Java serialization of this whole object
     * requires.
     */
    private SmartStateParamter stateInfo;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public SmartStateParamter getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(SmartStateParamter stateInfo) {
        this.stateInfo = stateInfo;
    }
}
