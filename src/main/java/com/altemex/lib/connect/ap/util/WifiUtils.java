package com.altemex.lib.connect.ap.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi operations of the AP configuration, all through WifiManager. SSIDs are compared
 * unquoted, and by prefix, so "altemex-ap" matches every robot hotspot.
 */
public class WifiUtils {

    static WifiManager getWifiManager(Context context) {
        // The application context, so the system service holds no short-lived Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String unquote(String ssid) {
        // length > 1 keeps a lone quote character as it is; "\"abc\"" becomes "abc".
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiSsid(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        // Network id -1 means not connected. "" rather than null lets callers use startsWith
        // directly.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return "";
        }
        return unquote(info.getSSID());
    }

    public static int getWifiNetWorkId(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    public static boolean isOpenWifi(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * The full SSID of a scanned network starting with the prefix, or null.
     */
    public static String searchWifi(Context context, String prefix) {
        List<ScanResult> results = getWifiManager(context).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The first scan result in list order wins; prefix must not be null.
                if (result.SSID != null && result.SSID.startsWith(prefix)) {
                    return result.SSID;
                }
            }
        }
        return null;
    }

    public static boolean startScan(Context context) {
        return getWifiManager(context).startScan();
    }

    /**
     * Adds a profile for the network (type as in WifiSecurity) and asks to join it.
     */
    public static boolean connectWifi(Context context, String ssid, String pwd, int type) {
        WifiManager wifiManager = getWifiManager(context);
        // Earlier profiles whose SSID starts with this one are removed first, longer names sharing
        // the prefix included, so the new profile stands alone.
        removeWifiConfiguration(context, ssid);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID and keys in quotes; quoted keys are taken as text
        // passphrases, not hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiSecurity.SECURITY_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiSecurity.SECURITY_WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // WEP is joined with shared-key authentication.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork gives -1 on failure. enableNetwork(.., true) disables the other networks.
        // true means the join was requested, not completed.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    /**
     * Whether the current network's SSID starts with the given SSID or prefix.
     */
    public static boolean isConnectWifi(Context context, String ssid) {
        String current = getWifiSsid(context);
        // getWifiSsid never returns null. An empty ssid is refused because every string starts
        // with "".
        return ssid != null && ssid.length() > 0 && current.startsWith(ssid);
    }

    /**
     * Removes the saved profiles whose SSID starts with the given SSID or prefix.
     */
    public static void removeWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            String saved = unquote(config.SSID);
            if (saved != null && saved.startsWith(ssid)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        // Persists the removals.
        wifiManager.saveConfiguration();
    }

    /**
     * Rejoins a saved network, by its id or else by its SSID.
     */
    public static boolean connectToConfigredWifi(Context context, String ssid, int netId) {
        WifiManager wifiManager = getWifiManager(context);
        // Without an id, look up by exact SSID. The loop does not stop, so the last matching
        // profile wins.
        if (netId == -1) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configs == null ? Collections.<WifiConfiguration>emptyList() : configs) {
                if (ssid != null && ssid.equals(unquote(config.SSID))) {
                    netId = config.networkId;
                }
            }
        }
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    /**
     * The phone's IPv4 address on the Wi-Fi network, as dotted text.
     */
    public static String getLocalAddress(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The first IPv4 address of this machine that is not the loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces are taken in the order the system lists them, which need not put Wi-Fi
            // first. Any failure yields null.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
