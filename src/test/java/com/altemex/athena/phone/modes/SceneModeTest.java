/*
 * Drives the scene-mode, night-mode and warn-mode screens under Robolectric against the StandIn
 * server that StandInCase signs in to, then reads what the server kept through Modes.sceneOf. Each
 * test seeds state through SharedPerferenceUtil or by posting a SceneMode with UserRequestClient.
 * It then opens an activity, clicks views by id, and calls settle() after each step that sends a
 * request before checking the result. The helpers share no state, and open always targets the
 * go_home scene.
 */
package com.altemex.athena.phone.modes;

import static com.altemex.testutil.Await.settle;
import static com.altemex.testutil.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.ui.NightModeActivity;
import com.altemex.athena.phone.ui.SenceModeActivity;
import com.altemex.athena.phone.ui.WarnModeActivity;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.view.WheelView;
import com.altemex.standin.Modes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Scene modes, night mode and warn mode, kept on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneModeTest extends StandInCase {

    @Test
    public void sceneWithALightIsSavedLoadedAndEmptied() {
        // One bound light stored with operator ACT_CLOSE, so the picker has exactly one row. The
        // later ACT_OPEN check then shows that the switch click took effect.
        List<SmartDevice> bound = new Gson().fromJson("[{\"deviceCode\":\"L1\",\"deviceName\":\"吸顶灯\","
                + "\"deviceType\":\"OBJ_LIGHT\",\"roomName\":\"客厅\",\"operator\":\"ACT_CLOSE\"}]",
                new TypeToken<List<SmartDevice>>() {}.getType());
        SharedPerferenceUtil.setAllBindDevices(bound);
        Activity scene = open();
        scene.findViewById(R.id.rl_add_aciton).performClick();
        ListView all = (ListView) scene.findViewById(R.id.all_devices);
        // populateItems lays out the ListView rows under Robolectric; without it getChildAt(0) has
        // no row to click.
        shadowOf(all).populateItems();
        all.getChildAt(0).findViewById(R.id.rl_item).performClick();
        // Waits until the device settings panel is visible before touching its controls.
        until(() -> scene.findViewById(R.id.device_setting_layout).getVisibility() == View.VISIBLE);
        scene.findViewById(R.id.brightness_edit).performClick();
        // The brightness wheel opens in a popup, found as the application's latest PopupWindow.
        // Wheel selection 4 is expected to read back as 50%.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.brightness_list)).setSeletion(4);
        pop.getContentView().findViewById(R.id.bt_brightness_set_ok).performClick();
        assertEquals("50%", text(scene, R.id.brightness_value));
        // Toggling the switch turns the stored ACT_CLOSE into the ACT_OPEN checked in the saved
        // operation.
        scene.findViewById(R.id.iv_switch).performClick();
        // The first save tap leaves the save button visible, and only the second tap's result is
        // read back. The assertion between them pins this two-tap behaviour.
        scene.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, scene.findViewById(R.id.tv_save).getVisibility());
        scene.findViewById(R.id.tv_save).performClick();
        settle();
        // Reads the first operation of the go_home scene as the server stored it.
        JsonObject op = Modes.sceneOf(UDID, "go_home").getAsJsonArray("operations").get(0).getAsJsonObject();
        assertEquals("ACT_OPEN", op.get("operator").getAsString());
        assertEquals("50%", op.getAsJsonObject("stateInfo").get("attrBrightness").getAsString());

        // Reopening the screen loads the saved scene again, so the device list holds the one saved
        // light.
        Activity again = open();
        ListView devices = (ListView) again.findViewById(R.id.lv_devices);
        assertEquals(1, devices.getAdapter().getCount());
        // Delete icons are used after entering edit mode. The main looper is idled after the
        // delete so the removal is processed before saving.
        again.findViewById(R.id.sence_device_edit).performClick();
        shadowOf(devices).populateItems();
        devices.getChildAt(0).findViewById(R.id.iv_delete_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        again.findViewById(R.id.tv_save).performClick();
        settle();
        // Saving after the delete leaves the scene with an empty operations array rather than
        // removing it.
        assertEquals(0, Modes.sceneOf(UDID, "go_home").getAsJsonArray("operations").size());
    }

    @Test
    public void pickerWithoutBoundDevicesLeavesTheSaveButton() {
        // No devices were bound in this test, so the picker opened here has nothing to list.
        Activity scene = open();
        scene.findViewById(R.id.rl_add_aciton).performClick();
        // Backing out of the empty picker must return to the main layout with the save button
        // shown.
        scene.findViewById(R.id.rl_back).performClick();
        assertEquals(View.VISIBLE, scene.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.VISIBLE, scene.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void nightModeTimesAreCheckedKeptAndLoadedInOneFormat() {
        // the settings screen saves the same times as "HH-mm"
        SceneMode old = new SceneMode();
        // Seeds a closed night mode whose times use dashes, as the settings screen writes them.
        old.setSceneType("nightMode");
        old.setUdid(UDID);
        old.setOpen(false);
        old.setStartTime("21-30");
        old.setStopTime("06-45");
        UserRequestClient.getInstance(RuntimeEnvironment.getApplication()).setSceneMode("t", old, null);
        settle();
        // The night screen must show the seeded time with a colon and keep the time rows hidden
        // while the mode is off.
        Activity night = Robolectric.buildActivity(NightModeActivity.class).setup().get();
        settle();
        assertEquals("21:30", text(night, R.id.tv_start_time));
        assertEquals(View.GONE, night.findViewById(R.id.ll_time_setting).getVisibility());
        // Switching the mode on before picking times.
        night.findViewById(R.id.iv_switch).performClick();
        pickTime(night, R.id.rl_start_time, 23, 15);
        // Choosing the start time again as the end time is refused with a toast, and the picker
        // stays open so another time can be chosen.
        PopupWindow pop = pickTime(night, R.id.rl_end_time, 23, 15);
        assertEquals("结束时间不能与开始时间相同", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        pickTime(night, R.id.rl_end_time, 6, 5);
        assertEquals("06:05", text(night, R.id.tv_end_time));
        // Saving shows the success toast and finishes the activity. It also stores both times in
        // colon form, with isOpen true and the local night-mode flag set.
        night.findViewById(R.id.tv_save).performClick();
        settle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(night.isFinishing());
        JsonObject kept = Modes.sceneOf(UDID, "nightMode");
        assertTrue(kept.get("isOpen").getAsBoolean());
        assertEquals("23:15", kept.get("startTime").getAsString());
        assertEquals("06:05", kept.get("stopTime").getAsString());
        assertTrue(SharedPerferenceUtil.getNightModeEnable(night));
    }

    @Test
    public void warnModeListsTheContactsAndSwitchesAlertOff() {
        SceneMode alert = new SceneMode();
        alert.setSceneType("alertMode");
        alert.setUdid(UDID);
        alert.setOpen(true);
        UserRequestClient.getInstance(RuntimeEnvironment.getApplication()).setSceneMode("t", alert, null);
        settle();
        // The warn screen lists two contacts for this account as loaded from the server.
        Activity warn = Robolectric.buildActivity(WarnModeActivity.class).setup().get();
        assertEquals(2, ((ListView) warn.findViewById(R.id.lv_contact)).getAdapter().getCount());
        // One click on the switch turns alert mode off on the server, with no separate save.
        warn.findViewById(R.id.iv_switch).performClick();
        settle();
        assertEquals("警戒模式关闭成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Modes.sceneOf(UDID, "alertMode").get("isOpen").getAsBoolean());
    }

    /**
     * Opens the time picker for the given row, sets hour and minute, and confirms. It returns the
     * popup so the caller can check whether it stayed open after a refused choice.
     */
    private static PopupWindow pickTime(Activity night, int row, int hour, int minute) {
        night.findViewById(row).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) pop.getContentView().findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        pop.getContentView().findViewById(R.id.bt_time_picker_ok).performClick();
        return pop;
    }

    /**
     * Builds and sets up the scene screen with SENCE_MODE_KEY go_home. It then waits with settle()
     * so the scene loaded from the server is on screen before the caller inspects it.
     */
    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SenceModeActivity.class)
                .putExtra("SENCE_MODE_KEY", "go_home");
        Activity scene = Robolectric.buildActivity(SenceModeActivity.class, intent).setup().get();
        settle();
        return scene;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
