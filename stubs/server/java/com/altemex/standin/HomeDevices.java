/*
 * Stand-in for the business server's routes behind the home and device screens: per account the
 * bound robots (bind/unbind, without an envelope), per robot its nickname, location, Wi-Fi and
 * scene modes, per account the smart devices of the home (deviceType OBJ_LIGHT|OBJ_AC|OBJ_CURTAIN|
 * OBJ_FRIDGE, roomCode A0006 kitchen|A0007 living room|A0008 bedroom) and the collected music.
 * Envelopes and tokens are checked as UserCenter does; answers are {"data":{…}}; a robot that is
 * not bound to the account is refused (an error status). The smart devices and songs come from the
 * robot on a real server: a run adds them with addSmartDevice/collect or POST /standin/home
 * {"account", "smartDevice"?, "collectMusic"?}.
 */
package com.altemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeDevices {
    private static final Map<String, List<String>> bound = new ConcurrentHashMap<>();
    /** udid -> what the robot was told: deviceNickName, environmentLocation, ssid, password. */
    private static final Map<String, JsonObject> robots = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> smartDevices = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> collections = new ConcurrentHashMap<>();

    static void install(StandIn standIn) {
        bound.clear();
        robots.clear();
        smartDevices.clear();
        collections.clear();
        standIn.route("/bind", r -> {
            JsonObject info = JsonParser.parseString(r.body).getAsJsonObject();
            String account = UserCenter.account(info);
            String udid = info.getAsJsonObject("deviceProfile").get("udid").getAsString();
            String command = info.get("command").getAsString();
            if ("bind".equals(command)) {
                bind(account, udid);
            } else if (!"unbind".equals(command) || !boundOf(account).remove(udid)) {
                throw new IllegalStateException(command + " refused for " + udid);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("udid", udid);
            return UserCenter.data(reply);
        });
        standIn.route("/getUserDevices", r -> {
            String account = UserCenter.account(UserCenter.open(r, "deviceSetting", "getUserDevices"));
            JsonArray devices = new JsonArray();
            for (String udid : boundOf(account)) {
                JsonObject device = new JsonObject();
                device.addProperty("udid", udid);
                devices.add(device);
            }
            JsonObject entity = new JsonObject();
            entity.add("devices", devices);
            return UserCenter.data(entity);
        });
        standIn.route("/getUserControlDevices", r -> {
            JsonObject envelope = UserCenter.open(r, "deviceSetting", "getUserControlDevices");
            String account = UserCenter.account(envelope);
            robot(account, envelope);
            JsonObject entity = new JsonObject();
            entity.add("smartDevices", listOf(smartDevices, account).deepCopy());
            return UserCenter.data(entity);
        });
        standIn.route("/modifyDeviceName", r -> tell(r, "modifyDeviceName"));
        standIn.route("/changeWifi", r -> tell(r, "changeWifi"));
        standIn.route("/music/getCollectMusicList", r -> {
            String account = UserCenter.account(UserCenter.open(r, "music", "getCollectMusicList"));
            JsonObject entity = new JsonObject();
            entity.add("collectMusic", listOf(collections, account).deepCopy());
            return UserCenter.data(entity);
        });
        standIn.route("/standin/home", r -> {
            JsonObject ask = JsonParser.parseString(r.body).getAsJsonObject();
            String account = ask.get("account").getAsString();
            if (ask.has("smartDevice")) {
                addSmartDevice(account, ask.getAsJsonObject("smartDevice"));
            }
            if (ask.has("collectMusic")) {
                collect(account, ask.getAsJsonObject("collectMusic"));
            }
            return "{\"result\":\"ok\"}";
        });
    }

    public static void bind(String account, String udid) {
        if (!boundOf(account).contains(udid)) {
            boundOf(account).add(udid);
        }
    }

    public static List<String> boundOf(String account) {
        return bound.computeIfAbsent(account, a -> new CopyOnWriteArrayList<>());
    }

    /** What a robot was told (nickname, Wi-Fi), or null. */
    public static JsonObject robotOf(String udid) {
        return robots.get(udid);
    }

    public static void addSmartDevice(String account, JsonObject device) {
        listOf(smartDevices, account).add(device);
    }

    public static void collect(String account, JsonObject music) {
        listOf(collections, account).add(music);
    }

    /** Keeps the data fields of a command for the robot named by data.udid. */
    private static String tell(StandIn.Request r, String command) {
        JsonObject envelope = UserCenter.open(r, "deviceSetting", command);
        JsonObject robot = robot(UserCenter.account(envelope), envelope);
        JsonObject data = envelope.getAsJsonObject("data");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            robot.add(e.getKey(), e.getValue());
        }
        return UserCenter.data(data);
    }

    /** The robot data.udid names; refused unless the account has it bound. */
    private static JsonObject robot(String account, JsonObject envelope) {
        JsonElement udid = envelope.getAsJsonObject("data").get("udid");
        if (udid == null || udid.isJsonNull() || !boundOf(account).contains(udid.getAsString())) {
            throw new IllegalStateException("no such robot bound: " + udid);
        }
        return robots.computeIfAbsent(udid.getAsString(), u -> new JsonObject());
    }

    private static JsonArray listOf(Map<String, JsonArray> map, String account) {
        return map.computeIfAbsent(account, a -> new JsonArray());
    }
}
