/*
 * Drives the phone's Wi-Fi through WifiManager to join one named hotspot, scan, and forward three
 * system broadcasts to one operator callback. A single process-wide instance keeps the hotspot
 * SSID, password and network id between calls. With Wi-Fi off, connecting and scanning only store
 * a pending operation and switch Wi-Fi on; the state receiver later hands that operation back to
 * the operator, which is expected to call again. Each receiver is registered lazily and at most
 * once, and destory unregisters all three and drops the instance.
 */
package com.altemex.athena.phone.netconnect.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.altemex.vui.util.LogMgr;

import java.util.List;

/**
 * The phone's Wi-Fi for the older AP engine: joins the robot's hotspot, scans, and tells its
 * operator what the system broadcasts (connected, Wi-Fi enabled, scan results).
 */
public class WifiHotManager {

    public static final String TAG_AP = "WifiAp-";
    private static final String TAG = TAG_AP + "WifiHotManager";
    private static WifiHotManager mInstance;
    private Context mContext;
    private WifiManager mWifiManager;
    private WifiBroadCastOperator mOperator;
    private String mHotSsid;
    private String mHotPassword;
    /**
     * -1 means no profile is held: addNetwork returns -1 on failure, and deleteMoreCon resets it
     * when it removes that profile.
     */
    private int mHotNetworkId = -1;
    private boolean mConnecting;
    /**
     * Only the latest request is kept; a SCAN asked for after a CONNECT while Wi-Fi is still off
     * replaces the CONNECT.
     */
    private OperationsType mPendingOperation;
    private BroadcastReceiver mConnectReceiver;
    private BroadcastReceiver mStateReceiver;
    private BroadcastReceiver mScanReceiver;

    public interface WifiBroadCastOperator {
        boolean disPlayWifiConnResult(boolean isHotPoint, WifiInfo wifiInfo);

        void operationByType(OperationsType operationsType, String ssid);

        void disPlayWifiScanResult(List<ScanResult> wifiList);
    }

    public enum OperationsType {
        CONNECTED, SCAN, CONNECT
    }

    private WifiHotManager(Context context) {
        // The application context keeps the long-lived singleton and its receivers from holding on
        // to an Activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The context matters only on the first call; every call swaps the operator, so the last
     * caller receives all callbacks.
     */
    public static synchronized WifiHotManager getInstance(Context context, WifiBroadCastOperator operator) {
        if (mInstance == null) {
            mInstance = new WifiHotManager(context);
        }
        mInstance.mOperator = operator;
        return mInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public int getCurrentNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Also -1 when not associated with any network, since WifiInfo reports -1 then.
        return info == null ? -1 : info.getNetworkId();
    }

    public int getCurrentHotNetworkId() {
        return mHotNetworkId;
    }

    public void setConnecting(boolean connecting) {
        mConnecting = connecting;
    }

    /**
     * Joins the hotspot; with Wi-Fi off it first enables Wi-Fi and asks the operator to CONNECT
     * again once it is on. An empty password reuses the last one given.
     */
    public void connectToHotpot(String ssid, List<ScanResult> scanResults, String password) {
        mHotSsid = ssid;
        // Once any password is stored, later calls always build a WPA-PSK profile with it.
        if (!TextUtils.isEmpty(password)) {
            mHotPassword = password;
        }
        // Registered before the Wi-Fi check so the join result is reported even when this call
        // only turns Wi-Fi on.
        registerWifiConnectBroadCast();
        if (!mWifiManager.isWifiEnabled()) {
            enableWifiThen(OperationsType.CONNECT);
            return;
        }
        // Clearing saved profiles of this SSID first leaves only the one added below.
        deleteMoreCon(ssid);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes plain-text SSID and key in double quotes; ssid Robot becomes
        // "Robot" with the quotes.
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(mHotPassword)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + mHotPassword + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        mHotNetworkId = mWifiManager.addNetwork(config);
        // enableNetwork is skipped when addNetwork failed; true asks the system to drop the other
        // networks and join this one.
        boolean enabled = mHotNetworkId != -1 && mWifiManager.enableNetwork(mHotNetworkId, true);
        LogMgr.d(TAG, "connectToHotpot " + ssid + " netId=" + mHotNetworkId + " enabled=" + enabled);
    }

    /**
     * Scans; the results reach the operator's disPlayWifiScanResult.
     */
    public void scanWifiHot() {
        if (!mWifiManager.isWifiEnabled()) {
            enableWifiThen(OperationsType.SCAN);
            return;
        }
        // Stays registered until unRegisterWifiScanBroadCast, so every later scan result,
        // including scans the system starts, also reaches the operator.
        if (mScanReceiver == null) {
            mScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mOperator != null) {
                        mOperator.disPlayWifiScanResult(mWifiManager.getScanResults());
                    }
                }
            };
            mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        mWifiManager.startScan();
    }

    private void enableWifiThen(OperationsType operation) {
        mPendingOperation = operation;
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // With no operator the pending operation is kept for a later enabled
                    // broadcast; it is cleared before the callback so a repeated ENABLED broadcast
                    // cannot replay it.
                    if (state == WifiManager.WIFI_STATE_ENABLED && mPendingOperation != null && mOperator != null) {
                        OperationsType pending = mPendingOperation;
                        mPendingOperation = null;
                        // Passes the SSID of the last connect call, null if there was none, even
                        // for SCAN.
                        mOperator.operationByType(pending, mHotSsid);
                    }
                }
            };
            mContext.registerReceiver(mStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        mWifiManager.setWifiEnabled(true);
    }

    private void registerWifiConnectBroadCast() {
        if (mConnectReceiver != null) {
            return;
        }
        mConnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null || !networkInfo.isConnected() || mOperator == null) {
                    return;
                }
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
                // getSSID returns the name in quotes, so they are stripped before comparing with
                // the stored plain SSID.
                boolean isHot = ssid != null && mHotSsid != null && ssid.replace("\"", "").equals(mHotSsid);
                // The hotspot is reported once per join; setConnecting(false) re-arms it.
                if (isHot && mConnecting) {
                    return;
                }
                // Any other network is reported whatever mConnecting holds; the callback's boolean
                // result is ignored.
                mOperator.disPlayWifiConnResult(isHot, wifiInfo);
            }
        };
        mContext.registerReceiver(mConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Removes every saved profile of that SSID.
     */
    public void deleteMoreCon(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Saved profiles store the SSID quoted, so the quoted form is compared.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                mWifiManager.removeNetwork(config.networkId);
                // Keeps mHotNetworkId from pointing at a profile that no longer exists.
                if (config.networkId == mHotNetworkId) {
                    mHotNetworkId = -1;
                }
            }
        }
        mWifiManager.saveConfiguration();
    }

    public void unRegisterWifiConnectBroadCast() {
        mConnectReceiver = unregister(mConnectReceiver);
    }

    public void unRegisterWifiStateBroadCast() {
        mStateReceiver = unregister(mStateReceiver);
    }

    public void unRegisterWifiScanBroadCast() {
        mScanReceiver = unregister(mScanReceiver);
    }

    /**
     * Always returns null so callers clear their field in the same assignment; unregistering a
     * receiver the system no longer holds throws IllegalArgumentException, which is logged and
     * ignored.
     */
    private BroadcastReceiver unregister(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                LogMgr.e(TAG, "unregister: " + e);
            }
        }
        return null;
    }

    /**
     * After this, the next getInstance builds a fresh instance, and the stored SSID, password and
     * network id are gone.
     */
    public void destory() {
        unRegisterWifiConnectBroadCast();
        unRegisterWifiStateBroadCast();
        unRegisterWifiScanBroadCast();
        mOperator = null;
        mInstance = null;
    }
}
