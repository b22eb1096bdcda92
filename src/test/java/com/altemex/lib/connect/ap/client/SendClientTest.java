/*
 * Tests SendClient's Wi-Fi setup flow, in which the phone sends the home network to a robot in
 * access-point mode and waits for the robot to report back, along with TcpCheck's box-id matching.
 * setUp points the robot host at loopback, resets the SendClient singleton, joins a saved "home"
 * network and offers one scan result with the robot's access-point name. The listener records each
 * event code and its object in two parallel lists. ended() stops FakeWifi.runUntil once any of the
 * four codes it checks has appeared.
 */
package com.altemex.lib.connect.ap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.server.LocalServerForAp;
import com.altemex.lib.connect.ap.util.TcpCheck;
import com.altemex.standin.RobotPairing;
import com.altemex.testutil.FakeWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendClientTest {

    private Context app;
    private final List<Integer> events = new ArrayList<>();
    private final List<Object> objs = new ArrayList<>();
    private SendClient client;

    @Before
    public void setUp() throws Exception {
        System.setProperty("altemex.robot.host", "127.0.0.1");
        // The static instance is cleared by reflection; otherwise getInstance would return the
        // previous test's client, whose listener fills that test's lists.
        Field instance = SendClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        FakeWifi.join(app, FakeWifi.save(app, "home"));
        // The robot's access point is the only scan result, so it is the network the client can
        // find.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("altemex-ap-8A1F", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        client = SendClient.getInstance(app);
        client.setApSendListener((code, obj) -> {
            events.add(code);
            objs.add(obj);
        });
    }

    @After
    public void tearDown() {
        client.stopConfigWifi();
    }

    private TranSportInfo homeNetwork() {
        TranSportInfo info = new TranSportInfo();
        info.setSSID("home");
        info.setPassword("pass1234");
        info.setEncryptType(2);
        info.setPhoneIp("127.0.0.1");
        return info;
    }

    private boolean ended() {
        // The tests treat these codes as ending a run: 14 ends the successful run and 12 ends the
        // refused one.
        return events.contains(14) || events.contains(15) || events.contains(12) || events.contains(10);
    }

    @Test
    public void sendsTheNetworkToTheRobotAndHearsItBackOnTheHomeNetwork() throws Exception {
        RobotPairing robot = new RobotPairing("abc", "udid1", "key1", "SN-0001");
        robot.startApMode();
        client.enterConfigerWifi(homeNetwork());
        FakeWifi.runUntil(app, this::ended, 30000);

        assertEquals(Arrays.asList(1, 4, 9, 7, 14), events);
        // objs runs parallel to events, so index 4 is the object sent with code 14, the robot's
        // serial.
        assertEquals("SN-0001", objs.get(4));
        assertEquals(Arrays.asList("home", "pass1234"), Arrays.asList(robot.joined));
        // the home network's password reaches the robot but not the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pass1234")));
        robot.stop();
    }

    @Test
    public void aReplyWithoutState801IsADataError() throws Exception {
        TranSportInfo refusal = new TranSportInfo();
        refusal.setStateCode(800);
        refusal.setBoxId("SN-0001");
        LocalServerForAp robot = new LocalServerForAp();
        robot.setTransportInfo(refusal);
        // The server runs on its own thread so that the test thread can go on to start the client
        // against it.
        new Thread(robot::startLocalReceivedListener).start();
        client.enterConfigerWifi(homeNetwork());
        FakeWifi.runUntil(app, this::ended, 20000);

        // Any state code other than 801 in the robot's reply ends the run with 12, after codes 1
        // and 4.
        assertEquals(Arrays.asList(1, 4, 12), events);
        robot.stopServerListener();
    }

    @Test
    public void theCallBackMustCarryTheBoxId() throws Exception {
        TcpCheck phone = new TcpCheck();
        new Thread(() -> {
            new TcpCheck().sendCheckInfo("127.0.0.1", "SN-OTHER");
            new TcpCheck().sendCheckInfo("127.0.0.1", "SN-0001");
        }).start();
        // startReceiveCheckInfo blocks until a check arrives; the "SN-OTHER" check is skipped and
        // the matching one makes it return true.
        assertTrue(phone.startReceiveCheckInfo("SN-0001"));

        new Thread(() -> {
            new TcpCheck().sendCheckInfo("127.0.0.1", "SN-OTHER");
            phone.stopReceiveCheckInfo();
        }).start();
        // When only a mismatched check arrives and the receiver is then stopped, the call returns
        // false.
        assertFalse(phone.startReceiveCheckInfo("SN-0001"));
    }
}
