package com.altemex.lib.connect.ap.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the robot's Wi-Fi on and off and joins the network it was given.
 */
public class WifiStateMgr {

    private static final long OPEN_TIMEOUT = 10 * 1000;
    private Context mContext;
    /**
     * Volatile so stopWifiStateMgr() on another thread ends the wait in OpenWifi().
     */
    private volatile boolean isStop;

    public WifiStateMgr(Context context) {
        mContext = context;
    }

    /**
     * Turns Wi-Fi on unless it is on already.
     */
    public boolean onlyOpenWifi() {
        WifiManager wifiManager = WifiUtils.getWifiManager(mContext);
        // setWifiEnabled is only called when Wi-Fi is off. true means the request was accepted,
        // not that Wi-Fi is on yet.
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    /**
     * Turns Wi-Fi on and waits until it is enabled, for up to 10 s.
     */
    public boolean OpenWifi() {
        // Reset on each call, so a stop issued before the call has no effect on it.
        isStop = false;
        WifiManager wifiManager = WifiUtils.getWifiManager(mContext);
        wifiManager.setWifiEnabled(true);
        long start = System.currentTimeMillis();
        // Polls every 200 ms, about 50 checks in 10 s.
        while (!isStop && System.currentTimeMillis() - start < OPEN_TIMEOUT) {
            if (wifiManager.isWifiEnabled()) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        // After a stop or timeout, report the state as it is now.
        return wifiManager.isWifiEnabled();
    }

    public boolean connectWifi(String ssid, String pwd, int encryptType) {
        return WifiUtils.connectWifi(mContext, ssid, pwd, encryptType);
    }

    public void closeWifi() {
        WifiUtils.getWifiManager(mContext).setWifiEnabled(false);
    }

    public void stopWifiStateMgr() {
        isStop = true;
    }
}
