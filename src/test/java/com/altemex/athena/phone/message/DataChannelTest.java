package com.altemex.athena.phone.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.bean.ModifyWifiInfo;
import com.altemex.athena.phone.message.bean.Msg;
import com.altemex.athena.phone.message.bean.MusicInfo;
import com.altemex.athena.phone.message.bean.SessionData;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.message.devicelayer.DeviceStateMgr;
import com.altemex.athena.phone.message.devicelayer.MemoryStateMgr;
import com.altemex.athena.phone.message.devicelayer.MusicStateMgr;
import com.altemex.athena.phone.message.devicelayer.SmartDeviceMgr;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.message.service.DeviceCommandFactory;
import com.altemex.athena.phone.message.sessionlayer.BaseSessionLayer;
import com.altemex.athena.phone.message.sessionlayer.NluSessionLayer;
import com.altemex.athena.phone.message.sessionlayer.SessionExecuteHandler;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.athena.phone.message.sessionlayer.SessionUpdateCallBack;
import com.altemex.athena.phone.message.sessionlayer.UpDownMessageManager;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.push.bean.CookBook;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.service.NotificationMgr;
import com.altemex.athena.phone.ui.CookBookActivity;
import com.altemex.athena.phone.ui.PushNaviActivity;
import com.altemex.athena.phone.ui.TestActivity;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.standin.Broker;
import com.altemex.standin.Robot;
import com.altemex.standin.StandIn;
import com.altemex.testutil.Await;
import com.altemex.testutil.FreshProcess;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The robot data channel against mosquitto (on a port of its own, so it can be stopped) and the
 * message-centre and robot stand-ins, through the app's DataChannelManager: push events into the
 * session layer, session updates up the channel, network changes open/close it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataChannelTest {
    /**
     * Picked once from a free system port and kept, so a test can restart the broker on the same
     * port the app was told to use.
     */
    private static int brokerPort;
    /**
     * Reassigned when a test restarts the broker; teardown destroys whichever process is current
     * then.
     */
    private static Process broker;
    private static StandIn standIn;
    private Context context;
    private DataChannelManager manager;
    /**
     * Copy-on-write so the test thread can read it while the manager's listener appends to it.
     */
    private final List<ActionResponse> answers = new CopyOnWriteArrayList<>();
    private Robot robot;

    @BeforeClass
    public static void startOutsideParties() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket is closed before the broker
        // starts so the port is free for it.
        try (ServerSocket s = new ServerSocket(0)) {
            brokerPort = s.getLocalPort();
        }
        // The app takes its MQTT port from this property; teardown clears it again.
        System.setProperty("altemex.mqtt.port", String.valueOf(brokerPort));
        broker = Broker.start(brokerPort);
        standIn = StandIn.start(0);
        standIn.useAsProxy();
    }

    @AfterClass
    public static void stopOutsideParties() {
        standIn.stop();
        broker.destroy();
        System.clearProperty("altemex.mqtt.port");
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FreshProcess.dropDataChannelManager();
        manager = DataChannelManager.getDataChannelManager(context);
        manager.registerListener(answers::add);
        robot = Robot.get();
        // Waits up to 10 s, because a phone that comes online before the robot listens goes
        // unheard.
        Await.until(robot::isListening, 10000);
    }

    /** Opens the channel and waits until the robot sees this phone online; its client id. */
    private String openAndAwaitOnline() {
        // Counting first makes the wait below need a new online message, not one left from an
        // earlier test or an earlier open.
        int before = onlines();
        manager.openDataChannel(true);
        Await.until(() -> onlines() > before, 10000);
        // The open fills in the channel's static MQTT parameters, which carry the client id the
        // robot keys phones by.
        String clientId = MqttTransportChannel.mqttParam.getClientId();
        assertEquals(Boolean.TRUE, robot.phones.get(clientId));
        return clientId;
    }

    /** How many times the robot heard a phone come online. */
    private int onlines() {
        int n = 0;
        for (JsonObject m : robot.heard) {
            // eventType 1 is the online event the tests wait for; messages without an eventType
            // are not counted.
            if (m.has("eventType") && m.get("eventType").getAsInt() == 1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void channelOpensAndTheRobotSeesThePhoneOnline() throws Exception {
        // a registration the message centre refuses opens nothing
        String appKey = AppGlobalConstant.APP_KEY;
        // An empty app key makes the message centre refuse the registration, so no client id is
        // set and nothing is published.
        AppGlobalConstant.APP_KEY = "";
        int heard = robot.heard.size();
        manager.openDataChannel(true);
        // There is no callback to wait for, so the test sleeps and then runs the main looper,
        // giving any queued work time to reach the robot before counting.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Restored before the assertions so a failure does not leave the key empty for later
        // tests.
        AppGlobalConstant.APP_KEY = appKey;
        assertEquals(heard, robot.heard.size());
        assertNull(MqttTransportChannel.mqttParam.getClientId());

        String clientId = openAndAwaitOnline();
        // The latest online message of this client carries clientInfo with the device's IMEI as
        // udid, the restored app key and subsystem id 4.
        JsonObject online = last(robot.heard, clientId, "eventType");
        assertEquals(1, online.get("eventType").getAsInt());
        JsonObject info = online.getAsJsonObject("clientInfo");
        assertEquals(SystemUitls.getIMEI(context), info.get("udid").getAsString());
        assertEquals(AppGlobalConstant.APP_KEY, info.get("appKey").getAsString());
        assertEquals(4, info.get("subsystemId").getAsInt());
    }

    @Test
    public void afterTheBrokerStopsAndStartsAgainTheChannelReconnects() throws Exception {
        String clientId = openAndAwaitOnline();
        int onlines = onlines();
        broker.destroy();
        // waitFor makes sure the old process has exited and freed the port before the new broker
        // binds it.
        broker.waitFor();
        Thread.sleep(1000);
        broker = Broker.start(brokerPort);
        // the phone reconnects when the main looper runs; the robot must hear again by then, or it
        // misses the phone's online message (the broker keeps nothing)
        Await.aside(robot::isListening, 10000);
        // A reconnect shows as one more online message and the same client id marked online again,
        // so the id survives the reconnect.
        Await.until(() -> onlines() > onlines && Boolean.TRUE.equals(robot.phones.get(clientId)), 20000);
        List<String> got = new ArrayList<>();
        // A listener registered after the reconnect proves data flows again: the robot's memo push
        // must reach it.
        new MemoryStateMgr().setMemoStateChangeListener((op, a) -> got.add(a.getAlarmId()));
        assertTrue(robot.push(clientId, "memoryManager", "add", alarm("a9"), false));
        Await.until(() -> !got.isEmpty(), 5000);
        assertEquals("a9", got.get(0));
    }

    @Test
    public void robotEventsReachTheirHandlersAndCommandsAreAcknowledged() {
        String clientId = openAndAwaitOnline();
        List<MusicInfo> music = new ArrayList<>();
        List<String> commands = new ArrayList<>();
        // Each state manager gets a listener recording what the session layer hands it for its
        // business type; commands collects the music and memo operations in arrival order.
        new MusicStateMgr(context, (command, info) -> { commands.add(command); music.add(info); });
        List<AlarmReminder> alarms = new ArrayList<>();
        new MemoryStateMgr().setMemoStateChangeListener((op, a) -> { commands.add(op); alarms.add(a); });
        List<SmartDevice> devices = new ArrayList<>();
        new SmartDeviceMgr(context).setSmartStateListener(devices::add);

        JsonObject song = new JsonObject();
        song.addProperty("title", "Blue");
        JsonObject playing = new JsonObject();
        playing.add("currentSongInfo", song);
        playing.addProperty("playState", MusicInfo.MUSIC_STATE_PLAYING);
        playing.addProperty("isCollected", true);
        robot.push(clientId, "enjoyMusic", MusicStateMgr.COMMAND_TYPE_PLAYSTATE, playing, false);
        robot.push(clientId, "memoryManager", MemoryStateMgr.OPERATE_MEMO_ADD, alarm("a1"), false);
        // Built from raw JSON so the nested stateInfo reaches the smart-device listener exactly as
        // sent.
        JsonObject light = JsonParser.parseString(
                "{\"deviceCode\":\"L1\",\"deviceType\":\"OBJ_LIGHT\",\"operator\":\"ACT_OPEN\",\"stateInfo\":{\"attrBrightness\":\"80\"}}")
                .getAsJsonObject();
        robot.push(clientId, "center-control", "stateChange", light, false);
        // One wait covers all three handlers, since each may run at its own time.
        Await.until(() -> devices.size() == 1 && alarms.size() == 1 && music.size() == 1, 5000);

        // The music command is handled before the memo one, the order in which they were pushed.
        assertEquals("[changePlayState, add]", commands.toString());
        assertEquals("Blue", music.get(0).getCurrentSongInfo().getTitle());
        assertTrue(music.get(0).isCollected());
        // These values come straight from the alarm() fixture.
        assertEquals("D1,D3", alarms.get(0).getRepeatDate());
        assertTrue(alarms.get(0).isOpen());
        assertEquals("80", devices.get(0).getStateInfo().getAttrBrightness());
        // the music command is acknowledged under its session; the memo one is not (MemoryStateMgr sends none)
        JsonObject ack = Await.value(() -> last(robot.heard, clientId, "data"), 5000);
        assertEquals("enjoyMusic", ack.get("businessType").getAsString());
        assertEquals("changePlayState", ack.get("command").getAsString());
        assertEquals(0, ack.getAsJsonObject("data").getAsJsonObject("actionResponse").get("actionStatus").getAsInt());
        // Counting rather than taking the last shows that no second data message went up for the
        // memo push.
        assertEquals(1, count(robot.heard, clientId, "data"));
    }

    @Test
    public void aReportAskingForAnAnswerGetsItFromTheRobot() {
        String clientId = openAndAwaitOnline();
        ModifyWifiInfo wifi = new ModifyWifiInfo();
        wifi.setSsid("home");
        wifi.setPassword("secret");
        // Reports a Wi-Fi change up the channel and asks for an answer under id-7; the robot
        // replies, and the reply reaches the listener added in setUp.
        SessionRegister.getUpDownMessageManager().onReportDeviceStatusWithAck("settingOver", "id-7",
                DeviceCommandFactory.buildCommand("deviceManagement", "changeWifi", wifi));
        Await.until(() -> !answers.isEmpty(), 5000);
        assertEquals("id-7", answers.get(0).getActionResponseId());
        assertEquals(0, answers.get(0).getActionStatus());
        JsonObject report = last(robot.heard, clientId, "data");
        assertEquals("changeWifi", report.get("command").getAsString());
        // The report nests two levels: dstService.parameter is the device command, and its own
        // parameter holds the Wi-Fi settings.
        JsonObject command = report.getAsJsonObject("data").getAsJsonObject("dstService").getAsJsonObject("parameter");
        assertEquals("home", command.getAsJsonObject("parameter").get("ssid").getAsString());
    }

    @Test
    public void unreadHistoryIsPulledForTheLogList() {
        String clientId = openAndAwaitOnline();
        JsonObject record = JsonParser.parseString("{\"nluType\":\"music\",\"asr\":\"play a song\"}").getAsJsonObject();
        // Two messages are stored for the phone: an offline ASR log record and a music
        // collect-state change with empty data.
        robot.push(clientId, "deviceManagement", "offlineAsrLog", record, false);
        robot.push(clientId, "enjoyMusic", "changeCollectState", new JsonObject(), false);
        List<List<String>> pulled = new ArrayList<>();
        CommonPushManager.getInstance().pullUnreadMessage((topic, list) -> {
            // Unread messages come back under the history topic, in the order they were pushed.
            assertEquals("history", topic);
            pulled.add(list);
        });
        Await.until(() -> !pulled.isEmpty(), 5000);
        List<String> history = pulled.get(0);
        assertEquals(2, history.size());
        // The log record's parameter is given back as the pushed JSON text; the music message has
        // none for the log list, so null.
        assertEquals(record.toString(), NluSessionLayer.parseNluParameterContent(history.get(0)));
        assertNull(NluSessionLayer.parseNluParameterContent(history.get(1)));
        pulled.clear();
        // A second pull sees nothing, since the first marked the messages read.
        CommonPushManager.getInstance().pullUnreadMessage((topic, list) -> pulled.add(list));
        Await.until(() -> !pulled.isEmpty(), 5000);
        assertTrue("fetched messages are read", pulled.get(0).isEmpty());
    }

    @Test
    public void theRobotsOnlineStateReachesTheDeviceStatusListener() {
        String clientId = openAndAwaitOnline();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        manager.getDeviceStateMgr().setStatusListener(states::add);
        // The robot's online and offline commands reach the listener as true and then false.
        robot.push(clientId, "deviceManagement", "online", new JsonObject(), true);
        robot.push(clientId, "deviceManagement", "offline", new JsonObject(), true);
        Await.until(() -> states.size() == 2, 5000);
        assertEquals("[true, false]", states.toString());
    }

    @Test
    public void robotNoticesShowANotificationThatOpensTheirScreen() {
        // Clears the static NotificationMgr instance so this test starts from a new one.
        ReflectionHelpers.setStaticField(NotificationMgr.class, "instance", null);
        String clientId = openAndAwaitOnline();
        robot.push(clientId, "deviceManagement", "modeSync", json("{\"sceneType\":\"warn\",\"isOpen\":true}"), false);
        // The warning scene shows a notice with the given title; tapping it opens TestActivity
        // with the scene mode as a JSON extra.
        Intent alert = tap("警报播放中...");
        assertEquals(TestActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("warn", new Gson().fromJson(alert.getStringExtra(NotificationMgr.EXTRA_WARN_MODE), SceneMode.class).getSceneType());
        // The scene sync is also answered up the channel under its modeSync command.
        assertEquals("modeSync", Await.value(() -> last(robot.heard, clientId, "data"), 5000).get("command").getAsString());

        robot.push(clientId, "deviceManagement", "cookBookDisplay",
                json("{\"cookBooks\":[{\"dishName\":\"红烧肉\",\"imgAddress\":\"http://cook/1\"}]}"), true);
        // The recipe notice opens CookBookActivity with the cookbooks as a JSON array extra.
        Intent recipe = tap("红烧肉的做法");
        assertEquals(CookBookActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("红烧肉", new Gson().fromJson(recipe.getStringExtra(NotificationMgr.EXTRA_COOK_BOOK), CookBook[].class)[0].getDishName());

        robot.push(clientId, "deviceManagement", "navigationDispla",
                json("{\"toPoi\":{\"pois\":[{\"name\":\"东方明珠\",\"lat\":\"31.2\",\"lon\":\"121.5\"}]}}"), true);
        Intent navi = tap("显示导航消息.....");
        assertEquals(PushNaviActivity.class.getName(), navi.getComponent().getClassName());
        // The navigation data travels as a serialized PushMessage whose info holds the POI list.
        PushMessage<List<PoiServerBean>> shown = (PushMessage<List<PoiServerBean>>) navi.getSerializableExtra(NotificationMgr.EXTRA_NAVI_DATAS);
        assertEquals("东方明珠", shown.getInfo().get(0).getName());

        // the recipe and the navigation notice are kept for the message centre, unread; the alert is not
        List<String> kept = new ArrayList<>();
        // Each stored Msg is summed up as type/title/read flag, in table order.
        for (Msg m : DataSupport.findAll(Msg.class)) {
            kept.add(m.getMsgType() + "/" + m.getMsgTitle() + "/" + m.getIsRead());
        }
        assertEquals("[cookbook/红烧肉的做法/0, pushNavi/东方明珠/0]", kept.toString());
    }

    @Test
    public void aNoticeOfAnotherTypeIsShownAndOpensNothing() {
        ReflectionHelpers.setStaticField(NotificationMgr.class, "instance", null);
        PushMessage other = new PushMessage();
        other.setMessageType("other");
        other.setMessageTip("提醒");
        // A message type with no screen of its own is still shown, with its tip as title, but gets
        // no content intent.
        NotificationMgr.getInstance(context).showNotification(other);
        // Read under id 0x10, the same id tap() polls.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x10);
        assertEquals("提醒", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown.contentIntent);
    }

    @Test
    public void theCloudsAnswerToAWifiChangeIsAcknowledged() {
        List<String> up = new ArrayList<>();
        // A stub records what goes up: the id of a report that wants an answer, and the command of
        // an answer sent without ack.
        SessionRegister.setUpDownMessageManager(new UpDownMessageManager() {
            @Override public void reponseCloudCommandWithoutAck(String command, ActionResponse response) { up.add("answer " + command); }
            @Override public void onReportDeviceStatusWithAck(String state, String id, AltemexDeviceCommand command) { up.add(id); }
            @Override public void onReportDeviceStatusWithoutAck(String state, AltemexDeviceCommand command) { }
            @Override public void onReportMusicStatus(String state, AltemexDeviceCommand command) { }
        });
        DeviceStateMgr devices = new DeviceStateMgr(context);
        // changeWifi reports with an ack, so up.get(0) is the id the cloud's answer must carry.
        devices.changeWifi("home", "secret");
        ActionResponse answer = new ActionResponse();
        answer.setActionResponseId(up.get(0));
        // Feeding the answer as MSG_CLOUD_RESPONSE under that id makes the manager answer the
        // changeWifi command.
        devices.handleMessage(devices.obtainMessage(SessionExecuteHandler.MSG_CLOUD_RESPONSE, answer));
        assertEquals("answer changeWifi", up.get(1));
    }

    /** Waits for the notification with the title, taps it; the screen it started. */
    private Intent tap(String title) {
        // Polls id 0x10 until the title matches; each notice replaces the previous one under the
        // same id, so an older title is passed over.
        ShadowNotificationManager bar = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = Await.value(() -> {
            Notification n = bar.getNotification(0x10);
            return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
        }, 5000);
        assertEquals("请点击查看", shown.extras.getString(Notification.EXTRA_TEXT));
        try {
            // Sending the content intent starts its screen, which the application shadow then
            // reports.
            shown.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void wifiChangesCloseAndReopenTheChannel() throws Exception {
        String clientId = openAndAwaitOnline();
        List<String> got = new ArrayList<>();
        new MemoryStateMgr().setMemoStateChangeListener((op, a) -> got.add(a.getAlarmId()));
        int onlines = onlines();
        // A Wi-Fi DISCONNECTED broadcast closes the channel once the main looper runs the
        // receiver; the sleep lets the close take effect.
        context.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // Pushed while the channel is closed; the listener must stay empty until it reopens.
        robot.push(clientId, "memoryManager", "add", alarm("a5"), false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("nothing arrives while the channel is closed", got.isEmpty());
        context.sendBroadcast(wifi(NetworkInfo.State.CONNECTED));
        // After CONNECTED the phone comes online again and the alarm pushed during the outage
        // arrives.
        Await.until(() -> onlines() > onlines && !got.isEmpty(), 10000);
        assertEquals("[a5]", got.toString());
    }

    @Test
    public void theSessionLayerRoutesByEnvelopeAndDropsWhatItCannotRoute() {
        List<SessionData> sent = new ArrayList<>();
        List<ActionResponse> answers = new ArrayList<>();
        BaseSessionLayer layer = new BaseSessionLayer(context, new SessionUpdateCallBack() {
            @Override public void onSessionDataUpdate(String sessionName, SessionData info) { sent.add(info); }
            @Override public void onCloudSessionResponse(ActionResponse response) { answers.add(response); }
        });
        List<String> seen = new ArrayList<>();
        // Encodes each message as what:detail: a command gives its operation and whether its
        // parameter is a JsonObject, an answer gives its response id, and a profile gives its
        // accelerate value.
        SessionRegister.associateSessionCenter("deviceManagement", new SessionExecuteHandler() {
            @Override
            public void handleMessage(Message msg) {
                Object o = msg.obj;
                seen.add(msg.what + ":" + (o instanceof ActionResponse ? ((ActionResponse) o).getActionResponseId()
                        : o instanceof AltemexDeviceCommand ? ((AltemexDeviceCommand) o).getOperation() + "/"
                        + (((AltemexDeviceCommand) o).getParameter() instanceof JsonObject)
                        : ((DstServiceProfile) o).getAccelerate().getValuse()));
            }
        });
        String device = "{\"businessType\":\"deviceManagement\",\"data\":{\"dstService\":{\"parameter\":"
                + "{\"dstServiceName\":\"deviceManagement\",\"operation\":\"offline\",\"parameter\":{}}}}}";
        String answer = "{\"businessType\":\"deviceManagement\",\"data\":{\"actionResponse\":{\"actionStatus\":0,\"actionResponseId\":\"r1\"}}}";
        String command = "{\"businessType\":\"deviceManagement\",\"data\":{\"dstService\":{\"accelerate\":{\"valuse\":\"modeSync\"},\"parameter\":{}}}}";
        // A device command, a cloud answer and a service profile, each under deviceManagement, are
        // routed.
        layer.filterSessionContent(device);
        layer.filterSessionContent(answer);
        layer.filterSessionContent(command);
        // Each of these must be dropped: an unknown business type, a string parameter, a null
        // parameter, text that is not JSON, and an online event with no businessType.
        layer.filterSessionContent(command.replace("deviceManagement", "nobody"));
        layer.filterSessionContent(command.replace("{}", "\"text\""));
        layer.filterSessionContent(device.replace("{}", "null"));
        layer.filterSessionContent("not json");
        layer.filterSessionContent("{\"clientId\":\"phone-1\",\"eventType\":1}");
        // Handlers get their messages through the main looper, so nothing is seen until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Message codes 0, 1 and 2 belong to the device command, the cloud answer and the profile,
        // in push order.
        assertEquals("[0:offline/true, 1:r1, 2:modeSync]", seen.toString());
        // Only the answer also reaches onCloudSessionResponse.
        assertEquals(1, answers.size());

        // an answer goes up under the session of the command it answers, once; unknown commands send nothing
        ActionResponse ok = new ActionResponse();
        // An unknown command has no session to answer under, so nothing is sent.
        layer.reponseCloudCommandWithoutAck("unknownCommand", ok);
        assertTrue(sent.isEmpty());
        layer.reponseCloudCommandWithoutAck("modeSync", ok);
        // The second answer to the same command sends nothing.
        layer.reponseCloudCommandWithoutAck("modeSync", ok);
        assertEquals(1, sent.size());
        assertEquals("modeSync", sent.get(0).getDstService().getAccelerate().getValuse());
        assertEquals(ok, sent.get(0).getActionResponse());
    }

    private static Intent wifi(NetworkInfo.State state) {
        // Builds the network-state-changed broadcast carrying a Wi-Fi NetworkInfo in the given
        // state.
        NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, android.net.ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    private static JsonObject alarm(String id) {
        // Fixed alarm data; the repeat date and open flag are checked against these values.
        return JsonParser.parseString("{\"alarmId\":\"" + id + "\",\"time\":\"07:30\",\"repeatDate\":\"D1,D3\",\"isOpen\":true}")
                .getAsJsonObject();
    }

    /** The last message from the client that has the key, null if none. */
    private static JsonObject last(List<JsonObject> heard, String clientId, String key) {
        JsonObject found = null;
        for (JsonObject m : heard) {
            // Every heard message must carry a clientId; the scan keeps the last match, so later
            // messages win.
            if (clientId.equals(m.get("clientId").getAsString()) && m.has(key)) {
                found = m;
            }
        }
        return found;
    }

    private static int count(List<JsonObject> heard, String clientId, String key) {
        int n = 0;
        // Same filter as last, counted instead of kept.
        for (JsonObject m : heard) {
            if (clientId.equals(m.get("clientId").getAsString()) && m.has(key)) {
                n++;
            }
        }
        return n;
    }
}
