/*
 * Checks UserRequestClient's request shape and failure reporting against a StandIn server started
 * per test. The first test routes every path in CALLS to a handler that checks the tcl token and
 * clientId and records what arrived. It fires one call of each kind and compares the sorted record
 * to CALLS. The other tests check that modifyConnectWifi returns the server's body, and that
 * different failures reach HttpCallBack as different codes.
 */
package com.altemex.athena.phone.passport;

import static com.altemex.testutil.Await.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.bean.BaseInfo;
import com.altemex.athena.phone.message.bean.CollectMusicParam;
import com.altemex.athena.phone.message.bean.DataBean;
import com.altemex.athena.phone.message.bean.DeviceSummaryInfo;
import com.altemex.athena.phone.message.bean.MusicControlParam;
import com.altemex.athena.phone.message.bean.SearchDeviceParam;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The business API client every area uses: each call's path, envelope and token; its failure codes. */
@RunWith(RobolectricTestRunner.class)
public class BusinessClientTest {
    /**
     * Each entry is a path and the space-joined, sorted set of strings expected there. /bind holds
     * two because the bind and unbind calls share a path and their bodies carry no businessType.
     */
    private static final String[][] CALLS = {
            {"/onlineInfo", "deviceSetting/getDeviceOnlineState"},
            {"/music/getStatus", "music/getMusicStatus"},
            {"/searchDevice", "controller/searchDevices"},
            {"/modifyDeviceName", "deviceSetting/modifyDeviceName"},
            {"/changeWifi", "deviceSetting/changeWifi"},
            {"/getUserInfo", "userCenter/getUserInfo"},
            {"/uploadUserInfo", "userCenter/reportUserInfo"},
            {"/sceneMode", "deviceSetting/setSceneMode"},
            {"/setSceneModeTriggerAction", "deviceSetting/setSceneModeTriggerAction"},
            {"/getSceneModeTriggerAction", "deviceSetting/getSceneModeTriggerAction"},
            {"/bind", "bind unbind"},
            {"/user/faq", "deviceSetting/getFaqByUserId"},
            {"/getUserDevices", "deviceSetting/getUserDevices"},
            {"/getUserControlDevices", "deviceSetting/getUserControlDevices"},
            {"/music/addCollectMusic", "music/addCollectMusic"},
            {"/music/delCollentMusicById", "music/delCollectMusicById"},
            {"/music/changePlayState", "music/changePlayState"},
            {"/music/getCollectMusicList", "music/getCollectMusicList"},
            {"/alarmService", "deviceSetting/setMemo"}};
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start(0);
        standIn.useAsProxy();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void everyCallPostsItsEnvelopeWithTheTokenToItsPath() {
        Map<String, List<String>> seen = new TreeMap<>();
        for (String[] call : CALLS) {
            // Every handler answers {} and updates seen under its own lock, since requests may be
            // handled on several server threads.
            standIn.route(call[0], r -> {
                JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
                JsonObject tcl = body.getAsJsonObject("tcl");
                assertEquals("A", tcl.get("token").getAsString());
                assertFalse(tcl.get("clientId").getAsString().isEmpty());
                synchronized (seen) {
                    // A body with businessType is recorded as type/command; one without is
                    // recorded as the command alone.
                    seen.computeIfAbsent(r.path, k -> new ArrayList<>()).add(body.has("businessType")
                            ? body.get("businessType").getAsString() + "/" + body.get("command").getAsString()
                            : body.get("command").getAsString());
                }
                return "{}";
            });
        }
        // The token A set here is what every handler checks in tcl.
        SharedPerferenceUtil.setAccessToken("A");
        SharedPerferenceUtil.setDeviceUdid("U");
        UserRequestClient client = UserRequestClient.getInstance(RuntimeEnvironment.getApplication());
        client.getDeviceOnlineState("t", new BaseInfo(), null);
        client.getMusicPlayInfo("t", null);
        client.searchDevice("t", new SearchDeviceParam(), null);
        client.modifyDeviceNickName("t", new DeviceSummaryInfo("小雅", "客厅"), null);
        // modifyConnectWifi takes no callback and returns a BsResponse, as the next test relies
        // on.
        client.modifyConnectWifi("home", "pw");
        client.getUserInfo("t", null);
        client.reportUserInfo("t", null, null);
        client.setSceneMode("t", new SceneMode(), null);
        SceneMode scene = new SceneMode();
        scene.setSceneType(SceneMode.MODE_SLEEP);
        client.setSceneModeTriggerAction(scene, null);
        client.getSceneModeTriggerAction(SceneMode.MODE_NIGHT, null);
        client.startBindUser("t", "A", "phone", null);
        client.startUnBindUser("t", "A", "phone", null);
        client.chatOpration("getFaqByUserId", new DataBean(), "t", "A", "phone", null);
        client.getBindDeivces("t", null);
        client.getUserContrlDevices("t", null);
        client.addCollectMusic("t", new CollectMusicParam(), null);
        client.delCollectMusicById("t", new CollectMusicParam(), null);
        client.musicControlCommand("t", new MusicControlParam(), null);
        client.getCollectMusicList("t", null);
        client.memoControlCommand("t", "getAll", new AlarmReminder(), null);
        // settle waits for the calls to reach the server before the record is read.
        settle();
        Map<String, String> expected = new TreeMap<>();
        for (String[] call : CALLS) {
            expected.put(call[0], call[1]);
        }
        Map<String, String> got = new TreeMap<>();
        // TreeSet sorts and merges repeats, so a path hit twice with the same command still maps
        // to one word, and bind sorts before unbind.
        seen.forEach((path, commands) -> got.put(path, String.join(" ", new TreeSet<>(commands))));
        assertEquals(expected, got);
    }

    @Test
    public void changingTheWifiReturnsTheServersAnswer() {
        standIn.route("/changeWifi", r -> "{\"data\":{\"ssid\":\"home\"}}");
        BsResponse answer = UserRequestClient.getInstance(RuntimeEnvironment.getApplication()).modifyConnectWifi("home", "pw");
        // The data object of the server's answer comes back through getEntity.
        assertEquals("home", answer.getEntity(JsonObject.class).get("ssid").getAsString());
    }

    @Test
    public void failureTellsRefusalFromNoServerFromNoNetwork() {
        standIn.route("/getUserInfo", r -> null);
        // Expected codes, in order: a route that returns null gives 404, a stopped server gives 0,
        // and no active network gives -1. A success would record 200 instead.
        List<Integer> codes = new ArrayList<>();
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                codes.add(200);
            }

            @Override
            public void onFail(int code, BsResponse response) {
                codes.add(code);
            }
        };
        UserRequestClient client = UserRequestClient.getInstance(RuntimeEnvironment.getApplication());
        client.getUserInfo("t", callBack);
        settle();
        standIn.stop();
        client.getUserInfo("t", callBack);
        settle();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        client.getUserInfo("t", callBack);
        settle();
        assertEquals(List.of(404, 0, -1), codes);
    }
}
