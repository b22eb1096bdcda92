package com.altemex.lib.push.mqtt;

/**
 * Events of the MQTT channel.
 */
public interface ChannelListener {
    void onReceivedMsg(int type, String msg);

    void onChannelConnected();

    /**
     * CommonPushManager reports this to its listener as onChannelDisConnected.
     */
    void onChannelConnectFail();
}
