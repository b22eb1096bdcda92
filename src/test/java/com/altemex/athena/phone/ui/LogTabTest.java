package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.standin.Robot;
import com.altemex.testutil.Await;
import com.altemex.testutil.FreshProcess;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home page's log tab against the message-centre and robot stand-ins: stored rows newest first,
 * a live speech-log record from the robot, pull-to-refresh of the unread history.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTabTest {

    @After
    public void tearDown() {
        HomeSession.end();
    }

    /**
     * Saves a row through LitePal with only the type and received time set, as if it had arrived
     * earlier.
     */
    private static void stored(String type, String time) {
        LogMessage log = new LogMessage();
        log.setMessageType(type);
        log.setReceivedTime(time);
        log.save();
    }

    /**
     * Renders the adapter's items' types as one list string, such as "[股票, 天气]", so a whole order
     * is checked in one assertion.
     */
    private static String types(ListAdapter rows) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            types.add(((LogMessage) rows.getItem(i)).getMessageType());
        }
        return types.toString();
    }

    /**
     * Parses JSON text into the object the robot pushes as a record's body.
     */
    private static JsonObject record(String asr) {
        return JsonParser.parseString(asr).getAsJsonObject();
    }

    @Test
    public void storedLiveAndPulledRecordsBecomeRowsNewestFirst() throws Exception {
        HomeSession.signIn(true);
        FreshProcess.dropDataChannelManager();
        stored("天气", "2026-12-01 08:00:00");
        // This row has the later received time, so it is listed first.
        stored("股票", "2026-12-02 08:00:00");
        HomePageActivity.hasDevice = true;
        FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.tv_log_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LogMsgManagerFragment).findFirst().get();
        ListView list = tab.getView().findViewById(R.id.lv_log_msg);
        ListAdapter rows = list.getAdapter();
        assertEquals("[股票, 天气]", types(rows));

        // the channel as the splash screen opens it for a bound robot
        Robot robot = Robot.get();
        Await.until(robot::isListening);
        DataChannelManager channel = DataChannelManager.getDataChannelManager(home);
        channel.openDataChannel(true);
        // Polls until the lambda returns non-null, with 10000 as the limit. An id counts only once
        // the robot's phones map marks it TRUE.
        String clientId = Await.value(() -> {
            String id = MqttTransportChannel.mqttParam.getClientId();
            return id != null && Boolean.TRUE.equals(robot.phones.get(id)) ? id : null;
        }, 10000);
        // what earlier tests left unread for this phone
        List<List<String>> drained = new ArrayList<>();
        // Draining the backlog here leaves only this test's two records for the pull-to-refresh
        // below.
        channel.fetchUnreadMessage((topic, msgs) -> drained.add(msgs));
        Await.until(() -> !drained.isEmpty());

        robot.push(clientId, "deviceManagement", "offlineAsrLog", record("{\"local_asr\":[{\"recognition_result\":"
                + "\"你好小雅\",\"engine_mode\":\"wakeup\"}]}"), false);
        robot.push(clientId, "deviceManagement", "onlineAsrLog", record("{\"net_asr\":[{\"sessionID\":\"8f3a\"}],"
                + "\"net_nlu\":[{\"rc\":0,\"text\":\"今天天气\",\"service\":\"cn.yunzhisheng.chat\",\"general\":"
                + "{\"type\":\"T\",\"text\":\"上海今天多云\",\"style\":\"weather\"}}]}"), false);
        // The two live records go on top of the two stored ones. The online weather record, pushed
        // last, comes first, then the offline wakeup record.
        Await.until(() -> rows.getCount() == 4);
        assertEquals("[天气, 唤醒, 股票, 天气]", types(rows));
        View top = rows.getView(0, null, list);
        // The top row shows the recognised text and the answer text taken from the net_nlu entry.
        assertEquals("今天天气", ((TextView) top.findViewById(R.id.tv_recon_content)).getText().toString());
        assertEquals("上海今天多云", ((TextView) top.findViewById(R.id.tv_msg_answer)).getText().toString());
        // Each live record is also saved, so the database holds 2 stored plus 2 pushed rows.
        assertEquals(4, DataSupport.findAll(LogMessage.class).size());

        // pulling down (released past the header: the frame calls its handler) fetches the unread
        // history, both records, in the robot's order, above the rest
        PtrFrameLayout frame = tab.getView().findViewById(R.id.ptr_frame);
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
        // The pull adds the same two records again from the unread history, in push order (wakeup,
        // then weather). That makes 6 rows and 6 stored records.
        Await.until(() -> rows.getCount() == 6);
        assertEquals("[唤醒, 天气, 天气, 唤醒, 股票, 天气]", types(rows));
        assertEquals(6, DataSupport.findAll(LogMessage.class).size());
    }

    @Test
    public void aRecordingPlayingWhenThePageIsRecreatedStops() throws Exception {
        HomeSession.signIn(true);
        String url = "http://10.10.11.1:8089/trafficRouter/r/s1";
        // ShadowMediaPlayer needs media info registered for the URL before the player can prepare
        // it. The info gives a duration of 5000 and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LogMessage recorded = new LogMessage();
        recorded.setMessageType("天气");
        recorded.setRecordUrl(url);
        recorded.save();
        HomePageActivity.hasDevice = true;
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        home.get().findViewById(R.id.tv_log_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.get().findViewById(R.id.lv_log_msg);
        ListAdapter rows = list.getAdapter();
        // Clicking the row's operate icon starts playback, and the icon turns to the stop
        // drawable.
        rows.getView(0, null, list).findViewById(R.id.iv_operate_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.list_btn_stop, state(rows.getView(0, null, list)));

        // a configuration change: the old page's player is released with it
        home.recreate();
        // list and rows belong to the old page. Rendering row 0 again from them shows the play
        // icon once that page's player is gone.
        assertEquals(R.drawable.list_btn_play, state(rows.getView(0, null, list)));
    }

    /**
     * Reads the drawable resource id that the row's operate-icon background was created from.
     */
    private static int state(View row) {
        return shadowOf(row.findViewById(R.id.iv_operate_state).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aRecordPushedBeforeTheTabHasItsViewsIsAmongItsRows() throws Exception {
        HomeSession.signIn(true);
        FreshProcess.dropDataChannelManager();
        Robot robot = Robot.get();
        Await.until(robot::isListening);
        // the tab created, so listening to the robot, in a page not started yet: no views
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).create();
        Fragment tab = new LogMsgManagerFragment();
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The channel is opened against the bare page, so the already-created tab is listening
        // when the push arrives.
        DataChannelManager.getDataChannelManager(page.get()).openDataChannel(true);
        String clientId = Await.value(() -> {
            String id = MqttTransportChannel.mqttParam.getClientId();
            return id != null && Boolean.TRUE.equals(robot.phones.get(id)) ? id : null;
        }, 10000);
        robot.push(clientId, "deviceManagement", "offlineAsrLog", record("{\"local_asr\":[{\"recognition_result\":"
                + "\"你好小雅\",\"engine_mode\":\"wakeup\"}]}"), false);
        // The record is saved before the tab has any views.
        Await.until(() -> DataSupport.findAll(LogMessage.class).size() == 1);
        // Starting the page gives the tab its views, and its list must include the record saved
        // earlier.
        page.start().resume().visible();
        ListView list = tab.getView().findViewById(R.id.lv_log_msg);
        assertEquals("[唤醒]", types(list.getAdapter()));
    }
}
