package com.altemex.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/** The Wi-Fi system for tests: the phone joins what the app enables, on 127.0.0.1. */
public final class FakeWifi {

    private static WifiManager wm(Context app) {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    public static int save(Context app, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs are quoted, and join strips every quote again for the WifiInfo.
        config.SSID = "\"" + ssid + "\"";
        return wm(app).addNetwork(config);
    }

    /** Puts the phone on a saved network and broadcasts it, as the system does. */
    public static void join(Context app, int netId) {
        WifiConfiguration config = shadowOf(wm(app)).getWifiConfiguration(netId);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(config.SSID.replace("\"", ""));
        shadow.setNetworkId(netId);
        // Loopback, so the app's traffic on this network reaches servers the test runs locally.
        shadow.setInetAddress(InetAddress.getLoopbackAddress());
        // Connection info is set before the broadcast, so receivers that read it see the new
        // network.
        shadowOf(wm(app)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** Joins the network the app enabled last, when it is saved and not joined yet. */
    public static void follow(Context app) {
        Pair<Integer, Boolean> last = shadowOf(wm(app)).getLastEnabledNetwork();
        // last.first is unboxed for the comparison, so network ids are compared by value. A
        // network already joined is skipped, so rounds do not broadcast again. An unsaved one is
        // skipped because join needs its configuration.
        if (last != null && last.first != wm(app).getConnectionInfo().getNetworkId()
                && shadowOf(wm(app)).getWifiConfiguration(last.first) != null) {
            join(app, last.first);
        }
    }

    /** Runs the main looper and the Wi-Fi until done, for at most ms. */
    public static void runUntil(Context app, BooleanSupplier done, long ms) throws InterruptedException {
        // Returns quietly when time runs out, unlike Await, so callers check the condition
        // themselves.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            follow(app);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
