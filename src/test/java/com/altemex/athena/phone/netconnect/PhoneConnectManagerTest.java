/*
 * Exercises PhoneConnectManager and TcpAndUdpClient over loopback sockets, with RobotPairing
 * acting as the robot's hotspot server and LAN reporter in the same process. The test class is
 * itself the PhoneConnectListener, so statuses, the scanned wifi list and discovered hosts land in
 * its fields, and each test waits on them. FakeWifi saves and joins shadow networks. Every test
 * gets the manager from getInstance and ends with destory on it.
 */
package com.altemex.athena.phone.netconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.altemex.athena.phone.netconnect.config.ConnectStatus;
import com.altemex.athena.phone.netconnect.config.Global;
import com.altemex.athena.phone.netconnect.config.HostInfo;
import com.altemex.athena.phone.netconnect.wifi.TcpAndUdpClient;
import com.altemex.standin.RobotPairing;
import com.altemex.testutil.Await;
import com.altemex.testutil.FakeWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneConnectManagerTest implements PhoneConnectManager.PhoneConnectListener {

    private Context app;
    private PhoneConnectManager manager;
    private final List<ConnectStatus> statuses = new ArrayList<>();
    /**
     * Read by polling lambdas, so writes must be visible across threads. Null means the callback
     * has not fired yet.
     */
    private volatile List<ScanResult> wifiList;
    private volatile List<HostInfo> hosts;

    @Override
    public void connectStatus(ConnectStatus status) {
        statuses.add(status);
    }

    @Override
    public void showWifiList(List<ScanResult> list) {
        wifiList = list;
    }

    @Override
    public void receiveHostInfo(ArrayList<HostInfo> list) {
        hosts = list;
    }

    @Before
    public void setUp() {
        // The robot host property is set to loopback before the manager is first obtained in each
        // test.
        System.setProperty("altemex.robot.host", "127.0.0.1");
        app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        manager = PhoneConnectManager.getInstance(app);
        manager.setPhoneConnectListener(this);
    }

    @After
    public void tearDown() {
        manager.destory();
    }

    @Test
    public void configuresTheRobotThroughItsHotspotAndHearsItOnTheHomeNetwork() throws Exception {
        // The phone starts on the saved home network, the network configNetwork later hands to the
        // robot.
        int home = FakeWifi.save(app, "home");
        FakeWifi.join(app, home);
        RobotPairing robot = new RobotPairing("abc", "udid1", "key1", "SN-0001");
        robot.startHotspotServer();
        try {
            // configNetwork passes the home SSID and password to the robot over the hotspot named
            // Shang_abc. The listener must then see hotspot connected, hotspot closed and home
            // network connected, in that order. The robot must have received exactly the home
            // credentials.
            manager.configNetwork("phone1", "home", "pass1234", "Shang_abc", "127.0.0.1", 2);
            // Advances the fake wifi until a host list arrives or the limit runs out; the robot is
            // stopped in finally even on failure.
            FakeWifi.runUntil(app, () -> hosts != null, 20000);
        } finally {
            robot.stop();
        }
        assertEquals(Arrays.asList(ConnectStatus.CONNECTED_HOT_WIFI, ConnectStatus.CLOSE_HOT_WIFI,
                ConnectStatus.CONNECTED_TARGET_WIFI), statuses);
        assertEquals(Arrays.asList("home", "pass1234"), Arrays.asList(robot.joined));
        assertEquals(1, hosts.size());
        assertEquals("abc", hosts.get(0).getHostName());
        assertEquals("udid1", hosts.get(0).getUdid());
        assertEquals("127.0.0.1", hosts.get(0).getHostAddress());
    }

    @Test
    public void withoutTheRobotsReportTheHomeNetworkSearchEndsEmpty() throws Exception {
        FakeWifi.join(app, FakeWifi.save(app, "home"));
        // The only robot present has a different name and udid from the hotspot being configured.
        // The search after returning home must therefore still report, with an empty host list,
        // and it gets a longer wait.
        RobotPairing other = new RobotPairing("xyz", "udid2", "key2", "SN-0002");
        other.startHotspotServer();
        try {
            manager.configNetwork("phone1", "home", "pass1234", "Shang_abc", "127.0.0.1", 2);
            FakeWifi.runUntil(app, () -> hosts != null, 45000);
        } finally {
            other.stop();
        }
        assertEquals(ConnectStatus.CONNECTED_TARGET_WIFI, statuses.get(statuses.size() - 1));
        assertEquals(0, hosts.size());
    }

    @Test
    public void scanListsTheNetworks() {
        // One scan result is placed in the shadow WifiManager. The scan-results broadcast and the
        // looper idle deliver it to showWifiList.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        manager.scanWifiList();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("home", wifiList.get(0).SSID);
    }

    @Test
    public void findsARobotThatReportsOnTheLan() throws Exception {
        // After startChangeInfo, a report from RobotPairing to loopback with client name phone1
        // must come back as one HostInfo carrying that name.
        manager.startChangeInfo(2000);
        new RobotPairing("abc", "udid1", "key1", "SN-0001").report("127.0.0.1", "phone1");
        Await.aside(() -> hosts != null, 10000);
        assertEquals(1, hosts.size());
        assertEquals("abc", hosts.get(0).getHostName());
        assertEquals("phone1", hosts.get(0).getClentName());
    }

    @Test
    public void aStrangersMessageFirstStillLetsTheRobotReport() throws Exception {
        manager.startChangeInfo(3000);
        Socket[] stranger = new Socket[1];
        Await.aside(() -> {
            try {
                stranger[0] = new Socket(InetAddress.getLoopbackAddress(), Global.UDP_CLIENT_PORT, InetAddress.getByName("127.0.0.2"), 0);
                return true;
            } catch (IOException notYet) {
                return false;
            }
        }, 5000);
        // A line that is not a robot report is sent, and its connection closed, before the real
        // report. The robot must still be recorded.
        stranger[0].getOutputStream().write("hello\n".getBytes());
        stranger[0].close();
        new RobotPairing("abc", "udid1", "key1", "SN-0001").report("127.0.0.1", "phone1");
        Await.aside(() -> hosts != null, 10000);
        assertEquals(1, hosts.size());
        assertEquals("abc", hosts.get(0).getHostName());
    }

    @Test
    public void theLanBroadcastCarriesThePhonesIpv4Address() {
        TcpAndUdpClient client = new TcpAndUdpClient();
        List<HostInfo> heard = new CopyOnWriteArrayList<>();
        // The listener collects hosts heard after startSendUDPBoradcast into a thread-safe list,
        // since callbacks arrive off the test thread.
        client.setTcpReceiveListener(new TcpAndUdpClient.TcpReceiveListener() {
            @Override
            public void onReceiveMessage(HostInfo host) {
                heard.add(host);
            }

            @Override
            public void onErrorMessage(String error) {
            }
        });
        client.startSendUDPBoradcast();
        try {
            Await.aside(() -> !heard.isEmpty(), 5000);
        } finally {
            // The broadcast is stopped in finally so it does not keep sending after a failed wait.
            client.stopSendUDPBroadcast();
        }
        // The first host heard must have a dotted-quad IPv4 address as its name; the name itself
        // is the failure message.
        assertTrue(heard.get(0).getHostName(), heard.get(0).getHostName().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }
}
