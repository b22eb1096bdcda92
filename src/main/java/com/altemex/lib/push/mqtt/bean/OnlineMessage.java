/*
 * Write-only event record tying a client id to an event type and that client's ClientInfo.
 * eventType stays 0 until it is set, which is neither of the two defined values.
 */
package com.altemex.lib.push.mqtt.bean;

/**
 * The online (1) or offline (2) event of a client.
 */
public class OnlineMessage {
    private String clientId;
    private int eventType;
    private ClientInfo clientInfo;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
