package com.altemex.lib.push.intf;

/**
 * Events of the push channel: connected, connection lost or failed, and each message received.
 */
public interface IpushListener {
    void onChannelConnected();

    void onChannelDisConnected();

    /**
     * pusher is "mqtt" for channel messages, else the vendor's name.
     */
    void onReceivedMsg(String pusher, String message);
}
