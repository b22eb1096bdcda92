package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.message.listener.ISmartStateListener;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.HomeDevices;
import com.altemex.testutil.Await;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page (never finished: its onDestroy then ends the process), its tabs and title bar, and
 * the device tab's list, room drawer, live state and mode tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    @After
    public void tearDown() {
        HomeSession.end();
    }

    /**
     * The flag is static, so it stays set for later tests in the same JVM until another call
     * overwrites it.
     */
    private static ActivityController<HomePageActivity> home(boolean hasDevice) {
        // Set before building because setup drives the activity through create, start and resume
        // in one call.
        HomePageActivity.hasDevice = hasDevice;
        return Robolectric.buildActivity(HomePageActivity.class).setup();
    }

    /** The one fragment shown in the content area, by class name (Glide's headless one has no view). */
    private static String shown(FragmentActivity home) {
        String shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The assertNull below fails the test as soon as a second visible fragment with a view
            // turns up. A null result therefore means no content fragment is shown.
            if (f != null && !f.isHidden() && f.getView() != null) {
                assertNull(shown);
                shown = f.getClass().getSimpleName();
            }
        }
        return shown;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a fragment transaction,
        // before the caller asserts on the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveTabsEachShowTheirFragmentAndTheTitleBarActs() throws Exception {
        // With a robot bound, the account has a device, so the device tab can open.
        HomeSession.signIn(true);
        ActivityController<HomePageActivity> controller = home(true);
        FragmentActivity home = controller.get();
        assertEquals("SmartConnectFragment", shown(home));
        assertTrue(home.findViewById(R.id.tv_smart_connect).isSelected());
        // Each row's single entry is the fragment expected after tapping the id at the same index
        // in ids. For example, i = 1 taps tv_control_center and expects MyDeviceFragment. The last
        // tap returns to the starting tab.
        String[][] tabs = {{"LogMsgManagerFragment"}, {"MyDeviceFragment"}, {"ChatManagerFragment"},
                {"UserCenterFragment"}, {"SmartConnectFragment"}};
        int[] ids = {R.id.tv_log_msg, R.id.tv_control_center, R.id.tv_chat, R.id.tv_user_center, R.id.tv_smart_connect};
        for (int i = 0; i < ids.length; i++) {
            tap(home, ids[i]);
            assertEquals(tabs[i][0], shown(home));
            assertTrue(home.findViewById(ids[i]).isSelected());
        }
        // The cast assumes the bottom bar's background is a plain ColorDrawable. Here it is
        // out_bg, where the no-device test turns the out-net setting off and sees inner_bg.
        assertEquals(home.getResources().getColor(R.color.out_bg),
                ((ColorDrawable) home.findViewById(R.id.home_page_bottom).getBackground()).getColor());

        assertEquals(View.GONE, home.findViewById(R.id.ima_add).getVisibility());
        tap(home, R.id.text_collect);
        // getShortClassName starts with a dot because the class lies under the app's package.
        assertEquals(".ui.CollectActivity", HomeSession.next(home));
        tap(home, R.id.text_manage);
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_cancle).getVisibility());
        tap(home, R.id.text_cancle);
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_manage).getVisibility());
        // getBroadcastIntents returns the application's broadcasts in sending order. The last one
        // comes from the cancel tap and the one before it from the manage tap.
        java.util.List<Intent> sent = shadowOf(home.getApplication()).getBroadcastIntents();
        assertEquals("com.altemex.athena.ACTION_CANCEL_DIALOGUE", sent.get(sent.size() - 1).getAction());
        assertEquals("com.altemex.athena.ACTION_EDIT_DIALOGUE", sent.get(sent.size() - 2).getAction());

        // a configuration change recreates the page, which takes up its restored tabs
        controller.recreate();
        // After recreate, controller.get() returns the new instance, not the home variable.
        assertEquals("SmartConnectFragment", shown(controller.get()));
        // All five tabs were created during the walk above. This counts them as restored with
        // views, while fragments without a view are filtered out.
        assertEquals(5, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f != null && f.getView() != null).count());
    }

    @Test
    public void withoutADeviceTheDeviceTabStaysShutAndAddLeadsBackToIt() throws Exception {
        // Without a robot the stored udid is null and the connect flag is false.
        HomeSession.signIn(false);
        // Turning the out-net setting off gives the inner_bg bottom bar checked next. The setting
        // is switched back on at the end of the test.
        SharedPerferenceUtil.setOutNet(false);
        ActivityController<HomePageActivity> controller = home(false);
        FragmentActivity home = controller.get();
        assertEquals(home.getResources().getColor(R.color.inner_bg),
                ((ColorDrawable) home.findViewById(R.id.home_page_bottom).getBackground()).getColor());
        assertEquals(View.GONE, home.findViewById(R.id.text_collect).getVisibility());
        // Without a device, tapping the device tab only shows a toast, and the content stays on
        // smart-connect.
        tap(home, R.id.tv_control_center);
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertEquals("SmartConnectFragment", shown(home));

        tap(home, R.id.ima_add);
        // The add button starts its screen for a result, so the intent is read with
        // getNextStartedActivityForResult. receiveResult then feeds RESULT_OK back to the page.
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(".ui.AddDeviceAPActivity", add.getComponent().getShortClassName());
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("MyDeviceFragment", shown(home));
        SharedPerferenceUtil.setOutNet(true);
    }

    private static void addDevice(String account, String code, String name, String type, String room, String roomName) {
        JsonObject device = new JsonObject();
        device.addProperty("deviceCode", code);
        device.addProperty("deviceName", name);
        device.addProperty("deviceType", type);
        device.addProperty("roomCode", room);
        device.addProperty("roomName", roomName);
        device.addProperty("operator", "ACT_OPEN");
        HomeDevices.addSmartDevice(account, device);
    }

    @Test
    public void deviceTabListsTheHomesDevicesFiltersByRoomAndFollowsLiveState() throws Exception {
        HomeSession session = HomeSession.signIn(true);
        // Two devices are in room A0008 and one each in A0007 and A0006, four in all. This gives
        // the room filter counts 2 and 1 asserted below.
        addDevice(session.account, "L1", "吸顶灯", "OBJ_LIGHT", "A0008", "卧室");
        addDevice(session.account, "C1", "窗帘", "OBJ_CURTAIN", "A0008", "卧室");
        addDevice(session.account, "A1", "空调", "OBJ_AC", "A0007", "客厅");
        addDevice(session.account, "F1", "冰箱", "OBJ_FRIDGE", "A0006", "厨房");
        FragmentActivity home = home(true).get();
        tap(home, R.id.tv_control_center);
        ListView devices = home.findViewById(R.id.lv_devices);
        Await.until(() -> devices.getAdapter().getCount() == 4);
        // Row 2 is the A0007 air conditioner; its name cell joins the room name and the device
        // name.
        View row = devices.getAdapter().getView(2, null, devices);
        assertEquals("客厅空调", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(R.drawable.im4, shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        // Loading also stores the four bound devices in preferences and leaves the connect flag
        // set.
        assertEquals(4, SharedPerferenceUtil.getAllBindDevices().size());
        assertTrue(SharedPerferenceUtil.getDeviceConnectstatus());

        ListView rooms = home.findViewById(R.id.lv_rooms);
        TextView title = home.findViewById(R.id.tv_title);
        // iv_sliding opens the room drawer. Drawer item 0 is the A0008 room with 2 devices, and
        // item 2 is the A0006 room holding only F1.
        tap(home, R.id.iv_sliding);
        shadowOf(rooms).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("卧室", title.getText().toString());
        assertEquals(2, devices.getAdapter().getCount());
        shadowOf(rooms).performItemClick(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("F1", ((SmartDevice) devices.getAdapter().getItem(0)).getDeviceCode());
        // iv_all_rooms clears the room filter, so the title and the full count of 4 come back.
        tap(home, R.id.iv_all_rooms);
        assertEquals("全部房间", title.getText().toString());
        assertEquals(4, devices.getAdapter().getCount());

        // The device tab is found as the fragment implementing ISmartStateListener. A live update
        // is simulated by calling its callback with A1 now ACT_CLOSE.
        Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ISmartStateListener).findFirst().get();
        ((ISmartStateListener) tab).onSmartStateUpdate(new Gson().fromJson("{\"deviceCode\":\"A1\",\"deviceName\":\"空调\","
                + "\"deviceType\":\"OBJ_AC\",\"roomCode\":\"A0007\",\"roomName\":\"客厅\",\"operator\":\"ACT_CLOSE\"}", SmartDevice.class));
        // A new view at the same position reflects the changed operator as the closed status text.
        row = devices.getAdapter().getView(2, null, devices);
        assertEquals("关闭", ((TextView) row.findViewById(R.id.tv_device_status)).getText().toString());

        // The go-home tile opens the scene-mode screen with go_home under SENCE_MODE_KEY. The
        // do-not-disturb tile opens the night-mode screen.
        tap(home, R.id.iv_gohome_image);
        Intent scene = shadowOf(home).getNextStartedActivity();
        assertEquals(".ui.SenceModeActivity", scene.getComponent().getShortClassName());
        assertEquals("go_home", scene.getStringExtra("SENCE_MODE_KEY"));
        tap(home, R.id.ll_donot_bother_mode);
        assertEquals(".ui.NightModeActivity", HomeSession.next(home));
    }

    @Test
    public void anEmptyHomeShowsTheEmptyLayoutAndTheHeaderClosesByItself() throws Exception {
        // The robot is bound but no smart devices are added, so the device tab loads an empty
        // home.
        HomeSession.signIn(true);
        FragmentActivity home = home(true).get();
        tap(home, R.id.tv_control_center);
        // the other tabs have views of these ids too: look in the device tab
        View tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyDeviceFragment).findFirst().get().getView();
        View empty = tab.findViewById(R.id.ll_empty_layout);
        // The empty layout only appears once the asynchronous load returns nothing.
        Await.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.lv_devices).getVisibility());
        in.srain.cube.views.ptr.PtrFrameLayout frame = tab.findViewById(R.id.ptr_frame);
        // idleFor advances the looper clock. The header is still refreshing 4 seconds in and has
        // closed by 6, with no touch on it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(frame.isRefreshing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(frame.isRefreshing());
    }
}
