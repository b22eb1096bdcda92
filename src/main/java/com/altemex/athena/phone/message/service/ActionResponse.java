/*
 * Holds the answer to a session message, where the response id ties the answer to its request.
 * detailInfo and actionTimestamp have setters only and are visible through toString.
 */
package com.altemex.athena.phone.message.service;

/**
 * The answer to a session message: status (0 = success), its text, the id of the request answered
 * and the time (ms).
 */
public class ActionResponse {
    /**
     * On a new object this is 0, which ActionStatus treats as success.
     */
    private int actionStatus;
    private String detailInfo;
    private String actionResponseId;
    /**
     * The timestamp is kept as a string, and nothing here converts it.
     */
    private String actionTimestamp;

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getActionResponseId() {
        return actionResponseId;
    }

    public void setActionResponseId(String actionResponseId) {
        this.actionResponseId = actionResponseId;
    }

    public void setActionTimestamp(String actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }

    @Override
    public String toString() {
        return "ActionResponse{actionStatus=" + actionStatus + ", detailInfo='" + detailInfo + "', actionResponseId='"
                + actionResponseId + "', actionTimestamp='" + actionTimestamp + "'}";
    }
}
