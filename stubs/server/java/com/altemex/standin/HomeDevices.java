/*
 * Stand-in for the business server's routes behind the home and device screens: per account the
 * bound robots (bind/unbind, without an envelope), per robot its nickname, location, Wi-Fi and
 * scene modes, per account the smart devices of the home (deviceType OBJ_LIGHT|OBJ_AC|OBJ_CURTAIN|
 * OBJ_FRIDGE, roomCode A0006 kitchen|A0007 living room|A0008 bedroom) and the collected music.
 * Envelopes and tokens are checked as UserCenter does; answers are {"data":{…}}; a robot that is
 * not bound to the account is refused (an error status). The smart devices and songs come from the
 * robot on a real server: a run adds them with addSmartDevice/collect or POST /standin/home
 * {"account", "smartDevice"?, "collectMusic"?, "udid"?, "play"?: [songs], "online"?: bool}.
 * Each robot also keeps what it plays (a list of songs {"id","title","album","url","imgUrl",
 * "hdImgUrl"} a run gives with play(), the current one, "playing"/"pause"/"stop") and whether it is
 * online (while the robot stand-in is on the broker, unless a run sets it offline with setOnline);
 * the music routes answer from that state and the account's collection, and the robot pushes each
 * change to the phone seen online last (enjoyMusic changePlayState/changeCollectState, and
 * deviceManagement online/offline). Covers are served as small PNGs under /cover/.
 */
package com.altemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeDevices {
    private static final Map<String, List<String>> bound = new ConcurrentHashMap<>();
    /** udid -> what the robot was told: deviceNickName, environmentLocation, ssid, password. */
    private static final Map<String, JsonObject> robots = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> smartDevices = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> collections = new ConcurrentHashMap<>();
    /** udid -> {"songs": [...], "index", "playState"}. */
    private static final Map<String, JsonObject> players = new ConcurrentHashMap<>();
    private static final Set<String> offline = ConcurrentHashMap.newKeySet();

    static void install(StandIn standIn) {
        bound.clear();
        robots.clear();
        smartDevices.clear();
        collections.clear();
        players.clear();
        offline.clear();
        standIn.file("/cover/", cover());
        standIn.route("/onlineInfo", r -> {
            JsonObject envelope = UserCenter.open(r, "deviceSetting", "getDeviceOnlineState");
            robot(UserCenter.account(envelope), envelope);
            JsonObject entity = new JsonObject();
            entity.addProperty("online", isOnline(udidOf(envelope)));
            return UserCenter.data(entity);
        });
        standIn.route("/music/getStatus", r -> {
            JsonObject envelope = UserCenter.open(r, "music", "getMusicStatus");
            String account = UserCenter.account(envelope);
            robot(account, envelope);
            return UserCenter.data(musicInfo(account, udidOf(envelope)));
        });
        standIn.route("/music/changePlayState", r -> {
            JsonObject envelope = UserCenter.open(r, "music", "changePlayState");
            String mode = envelope.getAsJsonObject("data").get("playMode").getAsString();
            return control(envelope, mode);
        });
        standIn.route("/music/addCollectMusic", r -> control(UserCenter.open(r, "music", "addCollectMusic"), "collect"));
        standIn.route("/music/delCollentMusicById", r -> control(UserCenter.open(r, "music", "delCollectMusicById"), "cancelCollect"));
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
            if (ask.has("play")) {
                play(ask.get("udid").getAsString(), ask.getAsJsonArray("play"));
            }
            if (ask.has("online")) {
                setOnline(ask.get("udid").getAsString(), ask.get("online").getAsBoolean());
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

    /** The songs an account collected (a copy). */
    public static JsonArray collectionOf(String account) {
        return listOf(collections, account).deepCopy();
    }

    /** Gives a robot the songs it plays, the first one playing. */
    public static void play(String udid, JsonArray songs) {
        JsonObject player = new JsonObject();
        player.add("songs", songs);
        player.addProperty("index", 0);
        player.addProperty("playState", "playing");
        players.put(udid, player);
    }

    /** Takes a robot off the broker or back (as the message centre sees it) and tells the phone. */
    public static void setOnline(String udid, boolean online) {
        if (online) {
            offline.remove(udid);
        } else {
            offline.add(udid);
        }
        Robot robot = Robot.get();
        robot.push(robot.lastPhone(), "deviceManagement", online ? "online" : "offline", null, true);
    }

    public static boolean isOnline(String udid) {
        Robot robot = Robot.get();
        return robot != null && robot.isListening() && !offline.contains(udid);
    }

    /** What the robot plays now and whether the account collected it (a MusicInfo). */
    private static JsonObject musicInfo(String account, String udid) {
        JsonObject player = players.get(udid);
        JsonObject info = new JsonObject();
        info.addProperty("udid", udid);
        JsonObject song = player == null ? null : current(player);
        info.addProperty("playState", song == null ? "stop" : player.get("playState").getAsString());
        if (song != null) {
            info.add("currentSongInfo", song.deepCopy());
            info.addProperty("itemId", song.get("id").getAsString());
            info.addProperty("isCollected", indexIn(listOf(collections, account), song) >= 0);
        }
        return info;
    }

    /** A playMode (play toggles, prev, next, collect, cancelCollect) for the robot data.udid names. */
    private static String control(JsonObject envelope, String mode) {
        String account = UserCenter.account(envelope);
        robot(account, envelope);
        String udid = udidOf(envelope);
        JsonObject player = players.get(udid);
        if (!isOnline(udid) || player == null) {
            throw new IllegalStateException("robot not playing: " + udid);
        }
        int size = player.getAsJsonArray("songs").size();
        int index = player.get("index").getAsInt();
        JsonArray collection = listOf(collections, account);
        int at = indexIn(collection, current(player));
        if ("play".equals(mode)) {
            player.addProperty("playState", "playing".equals(player.get("playState").getAsString()) ? "pause" : "playing");
        } else if ("next".equals(mode) || "prev".equals(mode)) {
            player.addProperty("index", (index + ("next".equals(mode) ? 1 : size - 1)) % size);
            player.addProperty("playState", "playing");
        } else if ("collect".equals(mode) && at < 0) {
            JsonObject music = current(player).deepCopy();
            music.addProperty("isCollected", true);
            collection.add(music);
        } else if ("cancelCollect".equals(mode) && at >= 0) {
            collection.remove(at);
        } else if (!"collect".equals(mode) && !"cancelCollect".equals(mode)) {
            throw new IllegalArgumentException("playMode " + mode);
        }
        JsonObject info = musicInfo(account, udid);
        Robot robot = Robot.get();
        robot.push(robot.lastPhone(), "enjoyMusic", mode.endsWith("ollect") ? "changeCollectState" : "changePlayState", info, false);
        return UserCenter.data(info);
    }

    private static JsonObject current(JsonObject player) {
        JsonArray songs = player.getAsJsonArray("songs");
        return songs.size() == 0 ? null : songs.get(player.get("index").getAsInt()).getAsJsonObject();
    }

    private static int indexIn(JsonArray list, JsonObject song) {
        for (int i = 0; song != null && i < list.size(); i++) {
            if (song.get("id").equals(list.get(i).getAsJsonObject().get("id"))) {
                return i;
            }
        }
        return -1;
    }

    private static String udidOf(JsonObject envelope) {
        return envelope.getAsJsonObject("data").get("udid").getAsString();
    }

    /** An 8x8 PNG, one colour. */
    private static byte[] cover() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x3366CC);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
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
