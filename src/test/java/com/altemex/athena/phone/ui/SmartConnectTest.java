/*
 * Each test signs in, gives the account's robot a two-song playlist through HomeDevices and waits
 * until the Robot object is listening. It then opens the MQTT data channel anew, waits until the
 * robot has this phone's client id, and builds HomePageActivity. view(id) finds the first
 * SmartConnectFragment on every call, so it always reads the views present at that moment, and res
 * maps a drawable back to the resource id it was loaded from. Updates arrive from the broker on
 * other threads, so results are polled with Await rather than read once.
 */
package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.standin.HomeDevices;
import com.altemex.standin.Robot;
import com.altemex.testutil.Await;
import com.altemex.testutil.FreshProcess;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The smart-connect tab of the home page against the business server and the robot stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SmartConnectTest {
    /**
     * open and the third test set this before any view() call, because view() reads it.
     */
    private FragmentActivity home;

    /** A broker of this class's own (another run on this machine may share the default port). */
    @BeforeClass
    public static void ownBroker() throws Exception {
        // Port 0 asks the system for a free port; try-with-resources closes the socket again, so
        // the broker can bind the port whose number is kept in the property.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("altemex.mqtt.port", String.valueOf(s.getLocalPort()));
        }
    }

    @AfterClass
    public static void defaultBroker() {
        // Clearing the property puts later test classes back on the default port.
        System.clearProperty("altemex.mqtt.port");
    }

    @After
    public void tearDown() {
        HomeSession.end();
    }

    /** Signs in with a robot that plays two songs, opens the data channel as the splash does, then the home page. */
    private HomeSession open(boolean robotOnline) throws Exception {
        HomeSession session = listening(robotOnline);
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        return session;
    }

    private HomeSession listening(boolean robotOnline) throws Exception {
        HomeSession session = HomeSession.signIn(true);
        JsonArray songs = new JsonArray();
        songs.add(song("m1", "稻香"));
        songs.add(song("m2", "晴天"));
        HomeDevices.play(session.udid, songs);
        Robot robot = Robot.get();
        // The channel is opened only once the robot is listening, so its handshake with the phone
        // can complete.
        Await.until(robot::isListening);
        // This runs before getDataChannelManager so that the channel opened next is made for this
        // test, with this class's broker port.
        FreshProcess.dropDataChannelManager();
        DataChannelManager.getDataChannelManager(RuntimeEnvironment.getApplication()).openDataChannel(true);
        // Boolean.TRUE.equals also covers an absent entry in robot.phones, so the wait continues
        // until the robot has recorded this exact client id as true.
        Await.until(() -> MqttTransportChannel.mqttParam.getClientId() != null
                && Boolean.TRUE.equals(robot.phones.get(MqttTransportChannel.mqttParam.getClientId())));
        // Going offline happens only after the phone is registered, so the channel is up while the
        // server reports the robot offline.
        if (!robotOnline) {
            HomeDevices.setOnline(session.udid, false);
        }
        return session;
    }

    private static JsonObject song(String id, String title) {
        JsonObject song = new JsonObject();
        song.addProperty("id", id);
        song.addProperty("title", title);
        song.addProperty("album", "专辑");
        // Each song gets its own cover URLs, and the HD one differs by "-hd"; the first test waits
        // for the HD cover to load.
        song.addProperty("imgUrl", "http://music.example/cover/" + id + ".png");
        song.addProperty("hdImgUrl", "http://music.example/cover/" + id + "-hd.png");
        return song;
    }

    private View view(int id) {
        // findFirst().get() throws if the fragment isn't attached, and getView() is null before
        // the fragment has made its views.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SmartConnectFragment).findFirst().get().getView().findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.tv_music_name)).getText().toString();
    }

    private int res(Drawable d) {
        // getCreatedFromResId lets backgrounds be compared against R.drawable and
        // android.R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private void tap(int id) {
        view(id).performClick();
    }

    @Test
    public void showsTheRobotOnlineAndItsSongAndControlsIt() throws Exception {
        HomeSession session = open(true);
        Await.until(() -> "稻香".equals(title()));
        assertEquals(View.VISIBLE, view(R.id.sv_device_layout).getVisibility());
        assertEquals(R.drawable.online, res(view(R.id.iv_online_state).getBackground()));
        // While the first song plays, the play button shows its pause selector.
        assertEquals(R.drawable.selector_btn_pause, res(view(R.id.play).getBackground()));
        ImageView cover = (ImageView) view(R.id.iv_cover);
        // the PNG the stand-in served for the HD cover, not the placeholder
        Await.until(() -> cover.getDrawable() != null && cover.getDrawable().getCurrent() instanceof GlideBitmapDrawable);

        tap(R.id.play);
        // A tap pauses playback, and the button switches to the platform play icon; after skipping
        // to the next song it shows the platform pause icon.
        Await.until(() -> res(view(R.id.play).getBackground()) == android.R.drawable.ic_media_play);
        tap(R.id.bt_next);
        Await.until(() -> "晴天".equals(title()));
        assertEquals(android.R.drawable.ic_media_pause, res(view(R.id.play).getBackground()));

        tap(R.id.iv_fav);
        Await.until(() -> HomeDevices.collectionOf(session.account).size() == 1);
        // The favourite is the current song after the skip, so the account's collection holds
        // "m2".
        assertEquals("m2", HomeDevices.collectionOf(session.account).get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(R.drawable.icon_fav_selected, res(((ImageView) view(R.id.iv_fav)).getDrawable()));
        tap(R.id.iv_fav);
        Await.until(() -> HomeDevices.collectionOf(session.account).size() == 0);
        // the robot's pushes of both changes may come after the answers; the last one leaves it off
        Await.until(() -> res(((ImageView) view(R.id.iv_fav)).getDrawable()) == R.drawable.icon_fav);
    }

    @Test
    public void aRobotOfflineOnTheServerShowsNoSongUntilItComesOnline() throws Exception {
        HomeSession session = open(false);
        Await.until(() -> res(view(R.id.iv_online_state).getBackground()) == R.drawable.offline
                && view(R.id.sv_device_layout).getVisibility() == View.VISIBLE);
        // settle lets pending pushes arrive, so "暂无歌曲" is checked after any late song update could
        // have replaced it; it still shows after the robot comes online.
        Await.settle();
        assertEquals("暂无歌曲", title());
        HomeDevices.setOnline(session.udid, true);
        Await.until(() -> res(view(R.id.iv_online_state).getBackground()) == R.drawable.online);
        assertEquals("暂无歌曲", title());
    }

    @Test
    public void theRobotGoingOfflineBeforeTheTabHasItsViewsIsShownOnceItHasThem() throws Exception {
        HomeSession session = listening(true);
        // the page created: its tab listens to the robot and has no views until the page starts
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class).create();
        home = page.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeDevices.setOnline(session.udid, false);
        // the push, as it comes in from the broker
        Await.aside(() -> !shadowOf(Looper.getMainLooper()).isIdle(), 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the remaining lifecycle steps give the tab its views, the offline state received
        // earlier must show.
        page.start().postCreate(null).resume().visible();
        Await.until(() -> res(view(R.id.iv_online_state).getBackground()) == R.drawable.offline);
    }
}
