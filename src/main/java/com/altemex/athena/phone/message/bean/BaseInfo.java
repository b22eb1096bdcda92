package com.altemex.athena.phone.message.bean;

/**
 * Common part of the requests and reports that name a robot by its udid.
 */
public class BaseInfo {
    /**
     * Subclasses inherit this, so each request they build names its target robot.
     */
    private String udid;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
