/*
 * Exercises SettingActivity for a signed-in HomeSession: what it shows, what its rows and popups
 * do, and what reaches the backend through HomeDevices, Modes and the session's robot record.
 * settings() builds a fully set-up activity. popup(id) idles the main looper and looks in the most
 * recently shown PopupWindow, so call it only after the click that opens that popup. Asynchronous
 * outcomes are polled with Await.until, and tearDown ends the session after every test so sign-in
 * state doesn't carry into the next one.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.HomeDevices;
import com.altemex.standin.Modes;
import com.altemex.testutil.Await;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        HomeSession.end();
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static View popup(int id) {
        // The idle comes first so that a popup posted by the preceding click is showing before the
        // lookup; with no popup shown, getLatestPopupWindow gives null and the lookup fails.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    @Test
    public void wakeUpNameAndNightModeReachTheRobotAndRowsOpenTheirScreens() throws Exception {
        // true signs in with a device bound; the third test's signIn(false) leaves the device rows
        // hidden.
        HomeSession session = HomeSession.signIn(true);
        // The connected SSID is set before the activity is built because the Wi-Fi name is checked
        // right after setup.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.device_setting_base).getVisibility());
        assertEquals("HomeNet", ((TextView) settings.findViewById(R.id.text_wifi_name)).getText().toString());
        assertEquals(session.udid, ((TextView) settings.findViewById(R.id.tv_device_id)).getText().toString());

        settings.findViewById(R.id.rl_night_mode).performClick();
        ImageView nightSwitch = (ImageView) popup(R.id.iv_check_collect);
        nightSwitch.performClick();
        // The preference is written as soon as the switch is tapped, before the popup's OK.
        assertTrue(SharedPerferenceUtil.getNightModeEnable(settings));
        assertTrue(((AnimationDrawable) nightSwitch.getDrawable()).isRunning());
        // OK and the start-time text are kept as references now, because once the time picker
        // opens, the latest popup is the picker and popup() would search it instead.
        View ok = popup(R.id.bt_night_mode_ok);
        TextView start = popup(R.id.tv_start_time).getRootView().findViewById(R.id.tv_start_time);
        popup(R.id.rl_start_time).performClick();
        TimePicker picker = (TimePicker) popup(R.id.time_picker);
        picker.setCurrentHour(23);
        picker.setCurrentMinute(5);
        popup(R.id.bt_time_picker_ok).performClick();
        // Hour 23 and minute 5 appear as "23:05", with the minute padded to two digits.
        assertEquals("23:05", start.getText().toString());
        ok.performClick();
        Await.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject night = Modes.sceneOf(session.udid, "nightMode");
        assertTrue(night.get("isOpen").getAsBoolean());
        // The saved scene stores times with a dash, so 23:05 becomes "23-05"; the stop time was
        // not touched and keeps "07-00".
        assertEquals("23-05", night.get("startTime").getAsString());
        assertEquals("07-00", night.get("stopTime").getAsString());

        // rows and opened are parallel by index and must stay the same length; each row's click
        // must start the matching screen, compared by short class name.
        int[] rows = {R.id.rl_warn_mode, R.id.rl_other_question, R.id.rl_change_wifi};
        String[] opened = {".ui.WarnModeActivity", ".ui.CommonHelpActivity", ".ui.DialogChangeWifiActivity"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(opened[i], HomeSession.next(settings));
        }
        settings.findViewById(R.id.rl_morning_call).performClick();
        popup(R.id.bt_subscriber_ok).performClick();
        // Confirming the morning-call popup must dismiss it.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        ((EditText) settings.findViewById(R.id.et_device_nickname)).setText("阿福");
        // The wake-up phrase follows the nickname field as it is typed, prefixed with "你好".
        assertEquals("你好阿福", ((TextView) settings.findViewById(R.id.tv_device_wake_up)).getText().toString());
        settings.findViewById(R.id.tv_setting_ok).performClick();
        assertTrue(settings.isFinishing());
        // The robot record is updated asynchronously after the activity finishes; it must hold the
        // typed nickname and an environment location this test never set.
        Await.until(() -> session.robot() != null && session.robot().has("deviceNickName"));
        assertEquals("阿福", session.robot().get("deviceNickName").getAsString());
        assertEquals("家庭主卧", session.robot().get("environmentLocation").getAsString());
    }

    @Test
    public void unbindGoesBackToAHomePageWithoutTheDevice() throws Exception {
        HomeSession session = HomeSession.signIn(true);
        Activity settings = settings();
        // No Wi-Fi connection info was set in this test, so the name shows empty.
        assertEquals("", ((TextView) settings.findViewById(R.id.text_wifi_name)).getText().toString());
        settings.findViewById(R.id.unbund_device).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.right_logout).performClick();
        // The wait lasts until the server lists no bound device for the account; idleFor then runs
        // main-looper work delayed by up to 300 ms, which is when the home-page start appears.
        Await.until(() -> HomeDevices.boundOf(session.account).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(".ui.HomePageActivity", back.getComponent().getShortClassName());
        assertTrue(settings.isFinishing());
        assertFalse(SharedPerferenceUtil.getDeviceConnectstatus());

        // A second sign-in with a device gives a home page that hides ima_add, and clearing the
        // connect status before delivering the unbind's intent makes it show ima_add and hide
        // text_collect.
        HomeSession.signIn(true);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        assertEquals(View.GONE, home.get().findViewById(R.id.ima_add).getVisibility());
        SharedPerferenceUtil.setDeviceConnectStatus(false);
        home.newIntent(back);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.ima_add).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.text_collect).getVisibility());
    }

    @Test
    public void withoutARobotTheDeviceRowsAreHiddenAndUnbindFails() throws Exception {
        HomeSession.signIn(false);
        Activity settings = settings();
        assertEquals(View.GONE, settings.findViewById(R.id.device_setting_base).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.unbund_device).getVisibility());
        // performClick works on a GONE view, which lets the test reach the unbind dialog even
        // though the row is hidden.
        settings.findViewById(R.id.unbund_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_logout).performClick();
        // With no robot bound, the unbind ends in the "解除失败" toast and the activity stays open.
        Await.until(() -> "解除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
    }
}
