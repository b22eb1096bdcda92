/*
 * Listens for Wi-Fi network state broadcasts and passes connected, connecting and disconnected
 * states to one optional listener. The receiver does nothing unless a listener has been set
 * through setStateListener and the broadcast carries network info. Every other action and every
 * other network state is ignored.
 */
package com.altemex.athena.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.altemex.vui.util.LogMgr;

public class NetStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetStateReceiver";
    private WifiManager mWifiManager;
    /**
     * Only one listener is kept; setting a new one replaces the previous one, and null simply
     * turns notifications off.
     */
    private NetStateListener listener;

    public void setStateListener(NetStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogMgr.i(TAG, "into onReceive(Context context, Intent intent)");
        String action = intent.getAction();
        // Only Wi-Fi network state changes are handled; every other action falls through and does
        // nothing.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info is skipped entirely, so no callback fires for it.
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // The manager is fetched from the receiving context on every matching broadcast
                // instead of once up front.
                mWifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                connectionInfo.getSSID();

                // Only three states lead to callbacks; states such as suspended, disconnecting or
                // unknown reach the empty default branch.
                switch (networkInfo.getState()) {
                    case CONNECTED:
                        LogMgr.e(TAG, "CONNECTED");
                        // The null check lets the receiver run before a listener is attached
                        // without crashing.
                        if (null != listener) {
                            listener.onNetConenct();
                        }
                        break;
                    case CONNECTING:
                        if (null != listener) {
                            listener.onNetConnecting();

                        }
                        LogMgr.e(TAG, "CONNECTING");
                        break;
                    case DISCONNECTED:
                        LogMgr.d(TAG, "DISCONNECTED");
                        if (null != listener) {
                            listener.onNetDisconnect();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Callbacks run on the thread that delivers the broadcast.
     */
    public interface NetStateListener {
        void onNetConenct();

        void onNetConnecting();

        void onNetDisconnect();
    }
}
