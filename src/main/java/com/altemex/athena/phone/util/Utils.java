/*
 * Short-toast helpers and a reader for the name of the connected Wi-Fi network.
 */
package com.altemex.athena.phone.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

/**
 * Toasts and the current Wi-Fi.
 */
public class Utils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "" when there is none.
     */
    public static String getCurrentWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A network id of -1 means the phone is not joined to any network, so any SSID reported
        // then is ignored.
        if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
            return "";
        }
        String ssid = info.getSSID();
        // The platform wraps UTF-8 SSIDs in double quotes, so "\"abc\"" becomes abc. The length
        // check keeps a lone quote from being cut to an invalid range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
