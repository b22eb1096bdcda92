package com.altemex.lib.push;

import android.content.Context;

import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.intf.IpushListener;
import com.altemex.lib.push.mqtt.ChannelExtraListener;
import com.altemex.lib.push.mqtt.ChannelListener;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.vui.util.LogMgr;

/**
 * The app's one push channel (MQTT through the message centre), handing its events to one
 * listener. Open it from a thread with a Looper: its events come back on that thread.
 */
public class CommonPushManager implements ChannelListener {
    private static final String TAG = "CommonPushManager";
    public static final String PUSHER_MQTT = "mqtt";
    private static final CommonPushManager instance = new CommonPushManager();
    private final MqttTransportChannel channel = new MqttTransportChannel();
    private IpushListener listener;

    private CommonPushManager() {
        channel.setChannelListener(this);
    }

    public static CommonPushManager getInstance() {
        return instance;
    }

    public void setListener(IpushListener listener) {
        this.listener = listener;
    }

    public void initPushClient(Context context, PushParam param) {
        channel.createChannel(context.getApplicationContext(), param);
    }

    public void unInitPushClient(Context context) {
        channel.closeChannel();
    }

    public void sendMessage(String message) {
        channel.sendData(message);
    }

    public void pullUnreadMessage(ChannelExtraListener listener) {
        channel.pullUnreadMessage(listener);
    }

    @Override
    public void onReceivedMsg(int type, String msg) {
        if (listener != null) {
            listener.onReceivedMsg(PUSHER_MQTT, msg);
        }
    }

    @Override
    public void onChannelConnected() {
        if (listener != null) {
            listener.onChannelConnected();
        }
    }

    @Override
    public void onChannelConnectFail() {
        LogMgr.d(TAG, "onChannelConnectFail");
        if (listener != null) {
            listener.onChannelDisConnected();
        }
    }
}
