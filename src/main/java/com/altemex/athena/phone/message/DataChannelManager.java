/*
 * One process-wide bridge between the push client, the session layer and network-state events.
 * Construction registers it as both the push listener and a network listener. It also builds the
 * session layer with itself as the callback. Incoming push messages go to the session layer for
 * filtering. Session updates come back, are turned into JSON and are sent through the push client,
 * while cloud responses are fanned out to the registered ChannelMgrListeners. Losing the network
 * tears the push client down, and regaining it reopens the client as not logged in.
 */
package com.altemex.athena.phone.message;

import android.content.Context;

import com.altemex.athena.phone.message.bean.SessionData;
import com.altemex.athena.phone.message.devicelayer.DeviceStateMgr;
import com.altemex.athena.phone.message.netmodule.NetChangeReceiver;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.message.service.ServiceProtocolUtil;
import com.altemex.athena.phone.message.sessionlayer.BaseSessionLayer;
import com.altemex.athena.phone.message.sessionlayer.SessionUpdateCallBack;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.SystemUitls;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.intf.IpushListener;
import com.altemex.lib.push.mqtt.ChannelExtraListener;
import com.altemex.vui.util.LogMgr;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据通道层管理类， 负责与设备建立数据通道
 */
public class DataChannelManager implements IpushListener, SessionUpdateCallBack, NetChangeReceiver.NetStateListener {
    private static final String TAG = "DataChannelManager";

    /**
     * Volatile, so the double-checked creation below publishes the instance only once its
     * constructor has finished.
     */
    private static volatile DataChannelManager dataChannelManager;
    private Context context;

    private NetChangeReceiver netChangeReceiver;
    private BaseSessionLayer sessionLayer;
    private DeviceStateMgr deviceStateMgr;
    /**
     * Copy-on-write, so dispatch walks a snapshot. Listeners may register or unregister from other
     * threads, or inside a callback, without breaking the loop.
     */
    private CopyOnWriteArrayList<ChannelMgrListener> channelMgrListeners;

    private DataChannelManager(Context context) {
        // Keeps the application context, so the singleton does not hold the Activity or Service
        // that first asked for it.
        this.context = context.getApplicationContext();
        channelMgrListeners = new CopyOnWriteArrayList<>();
        initDataChannel();
    }

    /**
     * Double-checked lazy creation: only the first caller's context is used, and later context
     * arguments are ignored.
     */
    public static DataChannelManager getDataChannelManager(Context context) {
        if (dataChannelManager == null) {
            synchronized (DataChannelManager.class) {
                if (dataChannelManager == null) {
                    dataChannelManager = new DataChannelManager(context);
                }

            }

        }
        return dataChannelManager;

    }

    /**
     * Registers this object with the push manager and the shared network receiver. It then creates
     * the session layer, which calls back into onSessionDataUpdate and onCloudSessionResponse, and
     * the device state manager.
     */
    private DataChannelManager initDataChannel() {
        CommonPushManager.getInstance().setListener(this);
        netChangeReceiver = NetChangeReceiver.getInstance();
        netChangeReceiver.addStateListener(context, this);
        sessionLayer = new BaseSessionLayer(context, this);
        deviceStateMgr = new DeviceStateMgr(context);
        return dataChannelManager;
    }

    /**
     * The UDID and access token are read at call time, and isLogin goes to the push client as its
     * user-login flag.
     */
    public void openDataChannel(boolean isLogin) {
        PushParam param = new PushParam();
        param.setUdid(SystemUitls.getIMEI(context));
        param.setToken(SharedPerferenceUtil.getAccessToken());
        param.setAppKey(AppGlobalConstant.APP_KEY);
        param.setAppSecret(AppGlobalConstant.APP_SECRET);
        param.setUserLogin(isLogin);
        LogMgr.d(TAG, "--->>openDataChannel param:" + param);
        CommonPushManager.getInstance().initPushClient(context, param);
    }

    public void fetchUnreadMessage(ChannelExtraListener listener) {
        CommonPushManager.getInstance().pullUnreadMessage(listener);
    }

    public DeviceStateMgr getDeviceStateMgr() {
        return deviceStateMgr;
    }

    /**
     * <p> Description : 发出服务回调事件 </p>
     *
     * @param actionReponse
     */
    private void fireChannelResponse(ActionResponse actionReponse) {
        Iterator<ChannelMgrListener> listenerIterator = channelMgrListeners.iterator();
        while (listenerIterator.hasNext()) {
            listenerIterator.next().onChannelResponseResult(actionReponse);
        }

    }

    /**
     * <p>
     * Description : 注册服务事件监听器
     * </p>
     *
     * @param listener
     */
    public void registerListener(ChannelMgrListener listener) {
        // Null and already-registered listeners are ignored, so each listener gets each response
        // at most once.
        if (listener != null && !channelMgrListeners.contains(listener))
            channelMgrListeners.add(listener);
    }

    /**
     * <p>
     * Description : 移出服务事件监听器
     * </p>
     *
     * @param listener
     */
    public void unRegisterListener(ChannelMgrListener listener) {
        // A listener that was never registered leaves the list unchanged.
        if (channelMgrListeners.contains(listener))
            channelMgrListeners.remove(listener);
    }


    @Override
    public void onChannelConnected() {
        LogMgr.d(TAG, "-->>设备已经成功登录");
        // Only the connect event reaches the device state manager; a disconnect is just logged.
        deviceStateMgr.onTransportChannelConencted();
    }

    @Override
    public void onChannelDisConnected() {
        LogMgr.d(TAG, "-->>设备链接已断开");
    }

    @Override
    public void onReceivedMsg(String pusher, String message) {
        LogMgr.d(TAG, "-->>onReceivedMsg message:" + message);
        if (sessionLayer == null) throw new IllegalArgumentException("sessionLayer may be null.");
        // Raw payloads go to the session layer, whose results return through the two
        // SessionUpdateCallBack methods below.
        sessionLayer.filterSessionContent(message);
    }

    @Override
    public void onNetConnecting() {
        LogMgr.d(TAG, "--->>onNetConnecting");
    }

    @Override
    public void onNetConnected() {
        LogMgr.d(TAG, "--->>onNetConnected");
        // Reopens the push channel whenever the network returns, always with the not-logged-in
        // flag.
        openDataChannel(false);
    }

    @Override
    public void onNetDisconnected() {
        LogMgr.d(TAG, "--->>onNetDisconnected");
        // Releases the push client on network loss; onNetConnected builds it again.
        CommonPushManager.getInstance().unInitPushClient(context);
    }

    @Override
    public void onSessionDataUpdate(String sessionName, SessionData data) {
        // ServiceProtocolUtil wraps the session name and data into the request body, which is then
        // sent as JSON over the push channel.
        String statusJson = JsonTool.toJson(ServiceProtocolUtil.getReqContent(sessionName, data));
        LogMgr.d(TAG, "send to server data:" + statusJson);
        CommonPushManager.getInstance().sendMessage(statusJson);
    }

    @Override
    public void onCloudSessionResponse(ActionResponse actionReponse) {
        LogMgr.d(TAG, "-->>onCloudSessionResponse actionResponse:" + actionReponse);
        // Delivered to each registered listener in registration order.
        fireChannelResponse(actionReponse);

    }

}
