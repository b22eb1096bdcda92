/*
 * Stand-in for the robot (a device) in provisioning, on 127.0.0.1: its side of the library AP
 * exchange (port 9099, then the call back to the phone on 9997), of the older AP engine's hotspot
 * server (HTTP on 9999, then the report to the phone on 9997), of LAN discovery (the report on
 * 9997) and of voice provisioning (it records, decodes and reports). It uses the robot-side classes
 * that ship in the app (LocalServerForAp, TcpCheck, VoiceConnectRunnable).
 */
package com.altemex.standin;

import android.content.Context;

import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.server.LocalServerForAp;
import com.altemex.lib.connect.ap.util.TcpCheck;
import com.altemex.voicecodec.voiceconnect.ConnectConstant;
import com.altemex.voicecodec.voiceconnect.NetworkConfig;
import com.altemex.voicecodec.voiceconnect.VoiceConnectListener;
import com.altemex.voicecodec.voiceconnect.VoiceConnectRecord;
import com.altemex.voicecodec.voiceconnect.VoiceConnectRunnable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RobotPairing {

    /** The phone, as the robot reaches it on this machine. */
    public static final String PHONE_HOST = "127.0.0.1";

    public final String hostName;
    public final String udid;
    public final String appKey;
    /** Its serial number, the boxId of the library AP exchange. */
    public final String sn;
    /** What the robot was last told to join: SSID and password (voice code, AP frame or post). */
    public volatile String[] joined;
    private HttpServer hotspotServer;
    private LocalServerForAp apServer;

    public RobotPairing(String hostName, String udid, String appKey, String sn) {
        this.hostName = hostName;
        this.udid = udid;
        this.appKey = appKey;
        this.sn = sn;
    }

    /** Registers the route that puts a robot into pairing mode for a manual run. */
    static void install(StandIn standIn) {
        standIn.route("/standin/robot/pair", request -> {
            RobotPairing robot = new RobotPairing("abc", "udid-standin", "key-standin", "SN-STANDIN");
            robot.startApMode();
            robot.startHotspotServer();
            return "{\"hostName\":\"abc\",\"sn\":\"SN-STANDIN\"}";
        });
    }

    /**
     * Library AP mode: answers one frame on 9099 with stateCode 801 and its boxId, then calls the
     * phone back on 9997 with the boxId.
     */
    public Thread startApMode() {
        TranSportInfo own = new TranSportInfo();
        own.setStateCode(801);
        own.setBoxId(sn);
        apServer = new LocalServerForAp();
        apServer.setTransportInfo(own);
        Thread thread = new Thread(() -> {
            String received = apServer.startLocalReceivedListener();
            if (received == null) {
                return;
            }
            TranSportInfo info = new Gson().fromJson(received, TranSportInfo.class);
            joined = new String[] {info.getSSID(), info.getPassword()};
            new TcpCheck().sendCheckInfo(info.getPhoneIp(), sn);
        }, "robot-ap");
        thread.start();
        return thread;
    }

    /**
     * Older AP engine: the hotspot server answers "Success" to a post carrying an SSID; on the
     * "close_wifi_hot" post it joins the network and reports to the phone's ip on 9997.
     */
    public void startHotspotServer() throws java.io.IOException {
        hotspotServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        hotspotServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject msg = new Gson().fromJson(body, JsonObject.class);
            boolean ok = msg != null && msg.has("ssid") && !msg.get("ssid").getAsString().isEmpty();
            if (ok && "close_wifi_hot".equals(msg.get("content").getAsString())) {
                joined = new String[] {msg.get("ssid").getAsString(), msg.get("passwd").getAsString()};
                String phoneIp = msg.has("ip") ? msg.get("ip").getAsString() : null;
                String phoneId = msg.has("phoneid") ? msg.get("phoneid").getAsString() : "";
                new Thread(() -> report(phoneIp, phoneId)).start();
            }
            byte[] out = (ok ? "Success" : "Fail").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        hotspotServer.start();
    }

    /**
     * The report a robot on the network sends to the phone: hostName, clientName, udid, appKey
     * separated by 0x1F. Retries until the phone listens (at most 50 s).
     */
    public boolean report(String phoneIp, String clientName) {
        String sep = String.valueOf((char) 0x1F);
        return new TcpCheck().sendCheckInfo(phoneIp, hostName + sep + clientName + sep + udid + sep + appKey);
    }

    /**
     * Voice mode: records (AudioRecord), decodes "deviceId 0x1F ssid 0x1F pwd", joins and reports to
     * the phone with the deviceId as clientName.
     */
    public void startVoiceMode(Context context, VoiceConnectListener listener) {
        VoiceConnectListener status = listener != null ? listener : new VoiceConnectListener() {
            @Override
            public void connectStatus(ConnectConstant s) {
            }

            @Override
            public void connectResult(ConnectConstant r) {
            }
        };
        new Thread(new VoiceConnectRunnable(context, status, (NetworkConfig config) -> {
            joined = new String[] {config.getSsid(), config.getPwd()};
            new Thread(() -> report(PHONE_HOST, config.getDevName())).start();
        }, new VoiceConnectRecord()), "robot-voice").start();
    }

    public void stop() {
        if (hotspotServer != null) {
            hotspotServer.stop(0);
        }
        if (apServer != null) {
            apServer.stopServerListener();
        }
    }
}
