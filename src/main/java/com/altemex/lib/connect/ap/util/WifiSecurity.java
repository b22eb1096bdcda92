package com.altemex.lib.connect.ap.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The security of a Wi-Fi network as one code for phone and robot: 0 open, 1 WEP, 2 WPA/WPA2.
 */
public class WifiSecurity {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;

    /**
     * The security of the network the phone is on, from its scan result.
     */
    public static int getCurrentWifiSecurity(Context context) {
        String ssid = WifiUtils.getWifiSsid(context);
        ScanResult result = findScanResult(context, ssid, false);
        // Not on Wi-Fi, or the network is missing from the last scan: assume WPA/WPA2.
        return result == null ? SECURITY_PSK : getSecurity(result);
    }

    /**
     * The security of the first scanned network whose SSID starts with the prefix.
     */
    public static int getCipherTypeFromScanResult(Context context, String ssidPrefix) {
        ScanResult result = findScanResult(context, ssidPrefix, true);
        return result == null ? SECURITY_PSK : getSecurity(result);
    }

    private static ScanResult findScanResult(Context context, String ssid, boolean prefix) {
        // An empty name would match everything by prefix, so it finds nothing and callers fall
        // back to PSK.
        if (ssid == null || ssid.length() == 0) {
            return null;
        }
        WifiManager wifiManager = WifiUtils.getWifiManager(context);
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan SSIDs are unquoted, as getWifiSsid returns them; the first match in scan
                // order wins.
                if (result.SSID != null && (prefix ? result.SSID.startsWith(ssid) : result.SSID.equals(ssid))) {
                    return result;
                }
            }
        }
        return null;
    }

    private static int getSecurity(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        // WEP is tested first. Any of PSK, WPA, SAE or EAP gives code 2, so WPA3 and enterprise
        // networks share the PSK code. No capabilities text means open.
        if (caps.contains("WEP")) {
            return SECURITY_WEP;
        } else if (caps.contains("PSK") || caps.contains("WPA") || caps.contains("SAE") || caps.contains("EAP")) {
            return SECURITY_PSK;
        }
        return SECURITY_NONE;
    }
}
