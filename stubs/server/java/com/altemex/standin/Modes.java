/*
 * Stand-in for the business server's robot-mode routes (scene actions, night and alert mode,
 * alarms) and for the FAQ server: what each device (udid) was sent is kept in memory and the
 * answers are made from it. The envelope must carry an access token the passport stand-in issued,
 * and the device must be bound to that account (HomeDevices).
 */
package com.altemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Modes {
    /** udid + "/" + sceneType -> the scene as last set. */
    private static final Map<String, JsonObject> scenes = new ConcurrentHashMap<>();
    /** udid -> its alarms, newest last. */
    private static final Map<String, JsonArray> alarms = new ConcurrentHashMap<>();
    /** appKey + "/" + udid -> its FAQ entries {entryId, faqData}. */
    private static final Map<String, JsonArray> faqs = new ConcurrentHashMap<>();

    static void install(StandIn standIn) {
        scenes.clear();
        alarms.clear();
        faqs.clear();
        standIn.route("/getSceneModeTriggerAction", r -> UserCenter.data(scene(data(r, "getSceneModeTriggerAction")).deepCopy()));
        standIn.route("/setSceneModeTriggerAction", r -> {
            JsonObject data = data(r, "setSceneModeTriggerAction");
            JsonObject scene = scene(data);
            scene.add("isOpen", data.get("isOpen"));
            scene.add("operations", data.has("operations") ? data.get("operations") : new JsonArray());
            return UserCenter.data(scene.deepCopy());
        });
        standIn.route("/sceneMode", r -> {
            JsonObject data = data(r, "setSceneMode");
            JsonObject scene = scene(data);
            for (String key : new String[] {"isOpen", "startTime", "stopTime"}) {
                if (data.has(key)) {
                    scene.add(key, data.get(key));
                }
            }
            return UserCenter.data(scene.deepCopy());
        });
        standIn.route("/alarmService", r -> {
            JsonObject data = data(r, "setMemo");
            JsonArray list = alarms.computeIfAbsent(str(data, "udid"), u -> new JsonArray());
            String operate = str(data, "operate");
            JsonObject info = data.has("info") && data.get("info").isJsonObject() ? data.getAsJsonObject("info") : null;
            synchronized (list) {
                if ("add".equals(operate) || "update".equals(operate) || "delete".equals(operate)) {
                    String id = info == null ? null : str(info, "alarmId");
                    if (id == null) {
                        throw new IllegalArgumentException("alarm without alarmId");
                    }
                    int at = indexOf(list, "alarmId", id);
                    if ("add".equals(operate)) {
                        if (at >= 0) {
                            throw new IllegalArgumentException("alarm exists: " + id);
                        }
                        list.add(info);
                    } else if (at < 0) {
                        throw new IllegalArgumentException("no alarm " + id);
                    } else if ("update".equals(operate)) {
                        list.set(at, info);
                    } else {
                        list.remove(at);
                    }
                } else if ("deleteAll".equals(operate)) {
                    while (list.size() > 0) {
                        list.remove(0);
                    }
                } else if (!"getAll".equals(operate)) {
                    throw new IllegalArgumentException("unknown operate " + operate);
                }
                JsonObject controlInfo = new JsonObject();
                controlInfo.add("alarm", list.deepCopy());
                JsonObject reply = new JsonObject();
                reply.add("controlInfo", controlInfo);
                return reply.toString();
            }
        });
        standIn.route("/user/faq", r -> {
            JsonObject envelope = UserCenter.open(r, "deviceSetting", command(r));
            UserCenter.account(envelope);
            JsonObject data = envelope.getAsJsonObject("data");
            JsonArray list = faqs.computeIfAbsent(str(data, "appKey") + "/" + str(data, "udid"), k -> new JsonArray());
            String command = str(envelope, "command");
            synchronized (list) {
                int at = indexOf(list, "entryId", str(data, "entryId"));
                switch (command) {
                    case "getFaqByUserId":
                        break;
                    case "addFaq":
                    case "updateFaq":
                        if (str(data, "entryId") == null || !data.has("faqData")
                                || ("addFaq".equals(command) ? at >= 0 : at < 0)) {
                            throw new IllegalArgumentException(command + " refused");
                        }
                        JsonObject entry = new JsonObject();
                        entry.addProperty("entryId", str(data, "entryId"));
                        entry.addProperty("data", data.get("faqData").toString());
                        if (at >= 0) {
                            list.set(at, entry);
                        } else {
                            list.add(entry);
                        }
                        break;
                    case "deleteFaq":
                        if (at < 0) {
                            throw new IllegalArgumentException("no entry " + str(data, "entryId"));
                        }
                        list.remove(at);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown command " + command);
                }
                JsonObject reply = new JsonObject();
                reply.add("result", list.deepCopy());
                return reply.toString();
            }
        });
    }

    /** The alarms kept for a device. */
    public static JsonArray alarmsOf(String udid) {
        JsonArray list = alarms.get(udid);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** The scene kept for a device, or null. */
    public static JsonObject sceneOf(String udid, String sceneType) {
        JsonObject scene = scenes.get(udid + "/" + sceneType);
        return scene == null ? null : scene.deepCopy();
    }

    /** The FAQ entries kept for an app key and device. */
    public static JsonArray faqsOf(String appKey, String udid) {
        JsonArray list = faqs.get(appKey + "/" + udid);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    private static JsonObject data(StandIn.Request r, String command) {
        JsonObject envelope = UserCenter.open(r, "deviceSetting", command);
        String account = UserCenter.account(envelope);
        JsonElement data = envelope.get("data");
        if (data == null || !data.isJsonObject() || str(data.getAsJsonObject(), "udid") == null) {
            throw new IllegalArgumentException("no udid");
        }
        if (!HomeDevices.boundOf(account).contains(str(data.getAsJsonObject(), "udid"))) {
            throw new IllegalStateException("no such robot bound: " + str(data.getAsJsonObject(), "udid"));
        }
        return data.getAsJsonObject();
    }

    private static JsonObject scene(JsonObject data) {
        String type = str(data, "sceneType");
        return scenes.computeIfAbsent(str(data, "udid") + "/" + type, k -> {
            JsonObject scene = new JsonObject();
            scene.addProperty("sceneType", type);
            scene.addProperty("udid", str(data, "udid"));
            scene.addProperty("isOpen", false);
            return scene;
        });
    }

    private static String command(StandIn.Request r) {
        return str(com.google.gson.JsonParser.parseString(r.body).getAsJsonObject(), "command");
    }

    private static int indexOf(JsonArray list, String key, String value) {
        for (int i = 0; value != null && i < list.size(); i++) {
            if (value.equals(str(list.get(i).getAsJsonObject(), key))) {
                return i;
            }
        }
        return -1;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
