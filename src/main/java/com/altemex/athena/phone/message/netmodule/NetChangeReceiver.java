/*
 * Tracks Wi-Fi connection state through one shared instance and passes each change to the
 * registered NetStateListener callbacks. Events arrive two ways: as broadcasts with three custom
 * actions that this receiver handles, and from a NetStateReceiver on the platform network-state
 * broadcast, whose callbacks are rebuilt into those same actions and sent through onReceive. The
 * first addStateListener call registers both receivers and keeps its Context. removeStateListener
 * can later unregister them with that stored Context.
 */
package com.altemex.athena.phone.message.netmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.altemex.athena.phone.receiver.NetStateReceiver;

import com.altemex.vui.util.LogMgr;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听设备网络状态的变化
 */
public class NetChangeReceiver extends BroadcastReceiver implements NetStateReceiver.NetStateListener {
    private static final String TAG = "NetChangeReceiver";

    /**
     * Stops the two receivers from being registered twice. It becomes true only after both
     * registerReceiver calls and false after both are unregistered.
     */
    private boolean isRegistedReveiver = false;
    /**
     * Holds the Context from the first registration. Later addStateListener calls do not replace
     * it, and unregistering uses it.
     */
    private Context context;
    private Iterator<NetStateListener> netStateListenerIterator;
    /**
     * A copy-on-write list: each dispatch walks a snapshot, so a callback may add or remove
     * listeners without breaking the loop. Duplicates are kept, so a listener added twice fires
     * twice per event.
     */
    private CopyOnWriteArrayList<NetStateListener> netStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Sees the Wi-Fi changes, which come back here as the three actions below.
     */
    private NetStateReceiver netStateReceiver = new NetStateReceiver();

    private NetChangeReceiver() {

    }

    /**
     * The instance is built when getInstance first loads this holder class, and JVM class
     * initialization makes that one-time creation thread-safe.
     */
    private static final class NetChangeReceiverHolder {
        public static NetChangeReceiver instance = new NetChangeReceiver();
    }

    public static NetChangeReceiver getInstance() {
        return NetChangeReceiverHolder.instance;
    }

    public void addStateListener(Context context, NetStateListener listener) {
        if (netStateListeners != null) {
            netStateListeners.add(listener);
        }
        // Registration happens only on the first call. Later calls just add to the list, and their
        // Context is not used.
        registerNetStateReceiver(context);
    }


    /**
     * Removes one occurrence of the listener. When isRemoveReceiver is true, both receivers are
     * unregistered even if other listeners remain.
     */
    public void removeStateListener(NetStateListener listener, boolean isRemoveReceiver) {
        if (netStateListeners.contains(listener)) {
            netStateListeners.remove(listener);
        }
        if (isRemoveReceiver)
            unregisterNetStateReceiver(context);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored. Unknown actions match none of the branches below
        // and notify nobody.
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction();
        LogMgr.d(TAG,"NetChangeReceiver OnReceiver action:" + action);
        // For example, a com.device.wifi.connected intent with two listeners logs twice and calls
        // onNetConnected on each, in list order.
        if ("com.device.wifi.connected".equals(action)) {
            netStateListenerIterator = netStateListeners.listIterator();
            while (netStateListenerIterator.hasNext()) {
                LogMgr.d(TAG,"NetChangeReceiver OnReceiver Connected");
                netStateListenerIterator.next().onNetConnected();
            }
        } else if ("com.device.wifi.disconnected".equals(action)) {
            netStateListenerIterator = netStateListeners.listIterator();
            while (netStateListenerIterator.hasNext()) {
                LogMgr.d(TAG,"NetChangeReceiver OnReceiver Disconnected");
                netStateListenerIterator.next().onNetDisconnected();
            }
        } else if ("com.device.wifi.connecting".equals(action)) {
            netStateListenerIterator = netStateListeners.listIterator();
            while (netStateListenerIterator.hasNext()) {
                LogMgr.d(TAG,"NetChangeReceiver OnReceiver Connecting");
                netStateListenerIterator.next().onNetConnecting();
            }
        }
    }

    /**
     * 注册当前网络状态监听
     */
    private void registerNetStateReceiver(Context context) {
        if (!isRegistedReveiver) {
            this.context = context;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.device.wifi.connected");
            intentFilter.addAction("com.device.wifi.disconnected");
            intentFilter.addAction("com.device.wifi.connecting");
            context.registerReceiver(this, intentFilter);
            // The callback is set before the system receiver is registered, so any broadcast that
            // receiver gets is already routed back here.
            netStateReceiver.setStateListener(this);
            context.registerReceiver(netStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            isRegistedReveiver = true;
        }
    }

    /**
     * 取消注册当前网络状态监听
     */
    private void unregisterNetStateReceiver(Context context) {
        if (isRegistedReveiver) {
            // Both receivers are removed together, matching how they were registered.
            context.unregisterReceiver(this);
            context.unregisterReceiver(netStateReceiver);
            isRegistedReveiver = false;
        }
    }


    /**
     * Each NetStateReceiver callback builds the matching custom-action Intent and runs it through
     * onReceive on the calling thread, so both event sources reach listeners by the same path.
     */
    @Override
    public void onNetConenct() {
        onReceive(context, new Intent("com.device.wifi.connected"));
    }

    @Override
    public void onNetConnecting() {
        onReceive(context, new Intent("com.device.wifi.connecting"));
    }

    @Override
    public void onNetDisconnect() {
        onReceive(context, new Intent("com.device.wifi.disconnected"));
    }

    /**
     * 网络状态变化监听接口
     */
    public interface NetStateListener {

        /**
         * 网络已连接
         */
        void onNetConnected();

        /**
         * 网络已断开连接
         */
        void onNetDisconnected();

        /**
         * 正在连接网络
         */
        void onNetConnecting();
    }

}
