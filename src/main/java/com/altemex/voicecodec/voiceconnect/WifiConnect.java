/*
 * Joins a WPA network through the platform WifiManager: Wi-Fi is switched on if needed, any saved
 * network with the same SSID is removed, then a new WPA-PSK configuration is added and enabled.
 */
package com.altemex.voicecodec.voiceconnect;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins a Wi-Fi network given by SSID and password (WPA, the only cipher the robot is given).
 */
public class WifiConnect {

    public enum WifiCipherType {
        WIFICIPHER_WPA
    }

    private WifiManager mWifiManager;

    public WifiConnect(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public boolean connect(String ssid, String pwd, WifiCipherType type) {
        // Returns false without touching saved networks when Wi-Fi is off and cannot be switched
        // on.
        if (!mWifiManager.isWifiEnabled() && !mWifiManager.setWifiEnabled(true)) {
            return false;
        }
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration existing : configs) {
                // Saved SSIDs are held in double quotes, so the name is quoted the same way before
                // comparing.
                if (("\"" + ssid + "\"").equals(existing.SSID)) {
                    mWifiManager.removeNetwork(existing.networkId);
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + pwd + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int netId = mWifiManager.addNetwork(config);
        // addNetwork signals failure with -1; the true argument asks the platform to connect to
        // the new network now.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }
}
