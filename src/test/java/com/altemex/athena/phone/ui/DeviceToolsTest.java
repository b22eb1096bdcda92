/*
 * Checks three device tools, each against a HomeSession signed in per test and ended in tearDown.
 * TestActivity's stop button turns the robot's alert mode off, or reports failure after the
 * session is signed in again with false. DialogChangeWifiActivity lists scanned networks and sends
 * the picked SSID and trimmed password to the robot. DeviceActivity shows the bound devices cached
 * in preferences, without any session.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.Modes;
import com.altemex.testutil.Await;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import com.altemex.athena.phone.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    @After
    public void tearDown() {
        HomeSession.end();
    }

    @Test
    public void stopAlarmTurnsTheRobotsAlertModeOffOrSaysItFailed() throws Exception {
        HomeSession session = HomeSession.signIn(true);
        TestActivity alarm = Robolectric.buildActivity(TestActivity.class).setup().get();
        alarm.findViewById(R.id.bt_stop).performClick();
        Await.until(() -> "警戒模式关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the alertMode scene recorded for this robot's udid; isOpen is now false.
        assertFalse(Modes.sceneOf(session.udid, "alertMode").get("isOpen").getAsBoolean());

        // Signing in again with false makes the same click report failure.
        HomeSession.signIn(false);
        alarm.findViewById(R.id.bt_stop).performClick();
        Await.until(() -> "警戒模式关闭失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changeWifiListsTheScanOnceByNameAndSendsThePickedNetwork() throws Exception {
        HomeSession session = HomeSession.signIn(true);
        // No connection info is set yet, so the name is blank and OK does not finish the activity.
        DialogChangeWifiActivity unjoined = Robolectric.buildActivity(DialogChangeWifiActivity.class).setup().get();
        assertEquals("", ((TextView) unjoined.findViewById(R.id.tv_wifi_name)).getText().toString());
        unjoined.findViewById(R.id.bt_wifi_ok).performClick();
        assertFalse(unjoined.isFinishing());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // Four results, one duplicate name and one blank: the list shows 2, HomeNet and Guest,
        // with the blank dropped and the duplicate collapsed.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet"), scan("Guest"), scan(""), scan("HomeNet")));

        DialogChangeWifiActivity dialog = Robolectric.buildActivity(DialogChangeWifiActivity.class).setup().get();
        TextView name = dialog.findViewById(R.id.tv_wifi_name);
        assertEquals("HomeNet", name.getText().toString());
        dialog.findViewById(R.id.rl_change_wifi_name).performClick();
        ListView list = dialog.findViewById(R.id.lv_wifi);
        Await.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is Guest, which replaces the shown network name.
        shadowOf(list).performItemClick(1);
        assertEquals("Guest", name.getText().toString());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(" guest-pass ");
        dialog.findViewById(R.id.bt_wifi_ok).performClick();
        assertTrue(dialog.isFinishing());
        // robot() stays null until something has been sent to it, hence the null check inside the
        // wait.
        Await.until(() -> session.robot() != null && session.robot().has("ssid"));
        assertEquals("Guest", session.robot().get("ssid").getAsString());
        assertEquals("guest-pass", session.robot().get("password").getAsString());
    }

    /**
     * Only SSID is set; the list in this test is keyed by name alone.
     */
    private static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void cachedDeviceListShowsTheStoredBoundDevices() {
        // The row text joins roomName and deviceName, and the ACT_OPEN operator appears as the
        // status text asserted below.
        SmartDevice lamp = new Gson().fromJson("{\"deviceCode\":\"L1\",\"deviceName\":\"吸顶灯\",\"deviceType\":"
                + "\"OBJ_LIGHT\",\"roomCode\":\"A0008\",\"roomName\":\"卧室\",\"operator\":\"ACT_OPEN\"}", SmartDevice.class);
        SharedPerferenceUtil.setAllBindDevices(Collections.singletonList(lamp));
        DeviceActivity cached = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        ListView list = cached.findViewById(R.id.lv_devices);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Builds row 0 straight from the adapter rather than relying on layout having run.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("卧室吸顶灯", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("开启", ((TextView) row.findViewById(R.id.tv_device_status)).getText().toString());
    }
}
