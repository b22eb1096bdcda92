/*
 * Walks AddDeviceAPActivity's add-device wizard from step to step by reading which fragment sits
 * in add_device_layout after each click on bt_next. setUp points the robot host system property at
 * loopback and clears SendClient's static instance by reflection. It also enables Wi-Fi, joins a
 * saved "home" network through FakeWifi and reports an active connected Wi-Fi link. scan feeds the
 * scan results, toWifiStep passes the first step, and the full test pairs a RobotPairing in AP
 * mode and then checks that the home page shows the bound device. tearDown destroys the activity
 * that start built and ends any HomeSession.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.lib.connect.ap.client.SendClient;
import com.altemex.standin.HomeDevices;
import com.altemex.standin.RobotPairing;
import com.altemex.testutil.FakeWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceAPActivityTest {

    private Context app;
    private WifiManager wm;

    @Before
    public void setUp() throws Exception {
        System.setProperty("altemex.robot.host", "127.0.0.1");
        // Nulls the singleton so that a fresh one is created in this test, after the host property
        // has been set.
        Field instance = SendClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        FakeWifi.join(app, FakeWifi.save(app, "home"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Assigned by start; tearDown dereferences it, so every test must call start.
     */
    private ActivityController<AddDeviceAPActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        HomeSession.end();
    }

    /**
     * Lists the home network with the given security flags and frequency, next to a robot access
     * point on 2437 MHz.
     */
    private void scan(String homeCapabilities, int homeFrequency) {
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "02:00:00:00:00:02", homeCapabilities, -50, homeFrequency),
                ShadowScanResult.newInstance("altemex-ap-8A1F", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
    }

    private static Fragment step(Activity activity) {
        // Idles the main looper first so that pending fragment transactions are committed before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AddDeviceAPActivity) activity).getSupportFragmentManager().findFragmentById(R.id.add_device_layout);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.bt_next).performClick();
    }

    private Activity start() {
        controller = Robolectric.buildActivity(AddDeviceAPActivity.class).setup();
        return controller.get();
    }

    private Activity toWifiStep() {
        Activity activity = start();
        assertTrue(step(activity) instanceof AddCubeFragment);
        assertEquals("添加设备", title(activity));
        next(activity);
        assertTrue(step(activity) instanceof WifiConnectFragment);
        assertEquals("选择网络", title(activity));
        return activity;
    }

    @Test
    public void addsTheRobotFromTheFirstStepToSuccess() throws Exception {
        HomeSession session = HomeSession.signIn(false);
        scan("[WPA2-PSK-CCMP][ESS]", 2412);
        RobotPairing robot = new RobotPairing("abc", "udid1", "key1", "SN-0001");
        // Puts the robot into AP mode before the wizard starts, so ConnectAPFragment has something
        // to reach.
        robot.startApMode();
        Activity activity = toWifiStep();
        assertEquals("home", ((TextView) activity.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("pass123");
        // A 7-character password ("pass123") keeps Next disabled; 8 characters ("pass1234") enable
        // it.
        assertFalse(activity.findViewById(R.id.bt_next).isEnabled());
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("pass1234");
        assertTrue(activity.findViewById(R.id.bt_next).isEnabled());
        next(activity);
        assertEquals("pass1234", SharedPerferenceUtil.getWifiPwd());
        assertTrue(step(activity) instanceof SetNetFragment);
        assertEquals("设置网络", title(activity));
        next(activity);
        assertTrue(step(activity) instanceof ConnectAPFragment);

        // Lets FakeWifi drive the network switch until the result fragment appears, within a 30000
        // bound.
        FakeWifi.runUntil(app, () -> step(activity) instanceof ConnectResultFragment, 30000);
        assertEquals("设备添加成功", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        // The robot was handed the home SSID and the password entered above.
        assertEquals(Arrays.asList("home", "pass1234"), Arrays.asList(robot.joined));
        activity.findViewById(R.id.bt_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        robot.stop();
        // the business server has the robot's boxId bound to the account, so the smart-connect tab shows it
        assertEquals(Arrays.asList("SN-0001"), HomeDevices.boundOf(session.account));
        // The static flag is cleared before the home page is built, so the tab's visibility comes
        // from this run.
        HomePageActivity.hasDevice = false;
        View tab = Robolectric.buildActivity(HomePageActivity.class).setup().get().findViewById(R.id.sv_device_layout);
        FakeWifi.runUntil(app, () -> tab.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, tab.getVisibility());
    }

    @Test
    public void refuses5GHzNetworks() {
        // 5180 MHz is a 5 GHz channel: a toast refuses it, and Next leaves the wizard on
        // WifiConnectFragment.
        scan("[WPA2-PSK-CCMP][ESS]", 5180);
        Activity activity = toWifiStep();
        assertEquals("当前WIFI是5G频段，音箱暂不支持", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("pass1234");
        next(activity);
        assertTrue(step(activity) instanceof WifiConnectFragment);
    }

    @Test
    public void anotherSecuredNetworkStartsWithoutThePasswordSavedForTheLastOne() {
        scan("[WPA2-PSK-CCMP][ESS]", 2412);
        // The saved password belongs to "office", not to the scanned "home", so the field starts
        // empty and Next stays disabled.
        SharedPerferenceUtil.setWifiSsid("office");
        SharedPerferenceUtil.setWifiPwd("office123");
        Activity activity = toWifiStep();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(activity.findViewById(R.id.bt_next).isEnabled());
    }

    @Test
    public void openNetworksNeedNoPassword() {
        // "[ESS]" has no security flag, so the password row is hidden and Next is enabled at once.
        scan("[ESS]", 2412);
        Activity activity = toWifiStep();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pwd).getVisibility());
        assertTrue(activity.findViewById(R.id.bt_next).isEnabled());
    }

    @Test
    public void withoutWifiTheFirstStepAsksForIt() {
        // With no active network, the first step asks for Wi-Fi, and Next stays on that step with
        // a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = start();
        assertTrue(step(activity) instanceof WifiDisconnectFragment);
        assertEquals("连接Wi-Fi", title(activity));
        next(activity);
        assertTrue(step(activity) instanceof WifiDisconnectFragment);
        assertEquals("当前未连接Wi-Fi，请先连接Wi-Fi", ShadowToast.getTextOfLatestToast());
    }
}
