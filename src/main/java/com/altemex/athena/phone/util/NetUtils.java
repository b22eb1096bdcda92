/*
 * Reads connectivity from ConnectivityManager's active network, and removes a saved Wi-Fi network.
 */
package com.altemex.athena.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network state.
 */
public class NetUtils {

    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkWifiConnect(Context context) {
        // Unlike isNetworkConnected, this method needs a non-null context.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A mobile data connection gives false; only an active, connected Wi-Fi network passes.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void forgetWifi(WifiManager wifiManager, int netId) {
        wifiManager.removeNetwork(netId);
        // saveConfiguration writes the removal to the stored network list.
        wifiManager.saveConfiguration();
    }
}
