package com.altemex.lib.connect.ap.bean;

/**
 * UDP check datagram: the robot announces boxId and boxIp, the phone answers with errorCode 810
 * and its own address.
 */
public class ConnectWifiStateInfo {

    /**
     * Gson maps fields by name, so renaming one changes the JSON key the other side reads.
     */
    private String boxId;
    private String boxIp;
    /**
     * Left at 0 in the robot's announcement. The phone's answer carries 810.
     */
    private int errorCode;
    private String assistantIp;

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getBoxIp() {
        return boxIp;
    }

    public void setBoxIp(String boxIp) {
        this.boxIp = boxIp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAssistantIp(String assistantIp) {
        this.assistantIp = assistantIp;
    }
}
