/*
 * Builds a WPA_PSK soft-AP configuration, turns station Wi-Fi off, starts the hotspot and polls
 * until the system reports it up; closeApHotAppoint shuts it down. Another thread may call
 * stopCheckApCreateState to end the wait early, which is why isStopCheck is volatile.
 */
package com.altemex.lib.connect.ap.server;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.altemex.lib.connect.ap.interf.ICommuResult;
import com.altemex.lib.connect.ap.util.WifiStateMgr;
import com.altemex.lib.utils.LogMgr;
import com.altemex.lib.utils.SystemUitls;

/**
 * The robot's hotspot "altemex-ap<serial tail>" with the password the phone knows. Opening it needs
 * the system's soft-AP rights, which a robot build has.
 */
public class ApConnection {

    private static final String TAG = "Wifi-Ap-ApConnection";
    /**
     * Upper bound, in milliseconds, on the wait in createApHotAppoint.
     */
    private static final long CREATE_TIMEOUT = 10 * 1000;
    private WifiManager mWifiManager;
    private WifiStateMgr mWifiStateMgr;
    private ICommuResult mListener;
    private volatile boolean isStopCheck;

    public ApConnection(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiStateMgr = new WifiStateMgr(context);
    }

    public void setApResultListener(ICommuResult listener) {
        mListener = listener;
    }

    public WifiStateMgr getWifiStateMgr() {
        return mWifiStateMgr;
    }

    /**
     * Opens the hotspot and waits up to 10 s until it is up.
     */
    public boolean createApHotAppoint() {
        // Cleared on each call, so a stop request from an earlier attempt does not cut this one
        // short.
        isStopCheck = false;
        String sn = String.valueOf(SystemUitls.getSn());
        WifiConfiguration config = new WifiConfiguration();
        // Example: serial 12345678 gives the suffix 5678; a serial of four or fewer characters is
        // used whole.
        config.SSID = "altemex-ap" + (sn.length() > 4 ? sn.substring(sn.length() - 4) : sn);
        config.preSharedKey = "altemex88168";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        try {
            mWifiManager.setWifiEnabled(false);
            if (!mWifiManager.startSoftAp(config)) {
                return false;
            }
            long start = System.currentTimeMillis();
            // Polls every 200 ms. The method returns false on timeout, on a stop request, when
            // startSoftAp refuses, or on any exception, which is logged.
            while (!isStopCheck && System.currentTimeMillis() - start < CREATE_TIMEOUT) {
                if (mWifiManager.isWifiApEnabled()) {
                    return true;
                }
                Thread.sleep(200);
            }
        } catch (Exception e) {
            LogMgr.e(TAG, "create ap hot fail: " + e);
        }
        return false;
    }

    public void closeApHotAppoint() {
        try {
            mWifiManager.stopSoftAp();
        } catch (Exception e) {
            LogMgr.e(TAG, "close ap hot fail: " + e);
        }
    }

    public void stopCheckApCreateState() {
        isStopCheck = true;
    }
}
