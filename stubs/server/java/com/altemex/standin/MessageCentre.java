/*
 * Stand-in for the message centre's HTTP part (MqttTransportChannel.WEB_URL): POST /register gives
 * a phone its client id and the broker to use (127.0.0.1, Broker.port(), credentials it makes up);
 * POST /unread (form: appKey, clientId, pageNo, pageSize, timestamp, signature) hands a client the
 * messages relayed to it that it has not fetched yet, once the signature (MD5 of clientId, pageNo,
 * pageSize, timestamp) checks out.
 */
package com.altemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCentre {
    private static final Map<String, String> clientIds = new ConcurrentHashMap<>(); // udid -> clientId
    private static final Map<String, List<String>> unread = new ConcurrentHashMap<>(); // clientId -> messages

    static void install(StandIn standIn) {
        standIn.route("/register", r -> register(JsonParser.parseString(r.body).getAsJsonObject()));
        standIn.route("/unread", r -> unread(form(r.body)));
    }

    /** Keeps a message relayed to a client until the client fetches it. */
    static void relayed(String clientId, String msg) {
        unread.computeIfAbsent(clientId, k -> Collections.synchronizedList(new ArrayList<>())).add(msg);
    }

    private static String register(JsonObject param) {
        String udid = param.has("udid") ? param.get("udid").getAsString() : "";
        String appKey = param.has("appKey") ? param.get("appKey").getAsString() : "";
        if (udid.isEmpty() || appKey.isEmpty()) {
            return "{\"code\":400,\"message\":\"udid and appKey are required\"}";
        }
        String clientId = clientIds.computeIfAbsent(udid, k -> "phone-" + (clientIds.size() + 1));
        JsonObject connection = new JsonObject();
        connection.addProperty("protocol", "tcp");
        connection.addProperty("ip", "127.0.0.1");
        connection.addProperty("port", Broker.port());
        connection.addProperty("username", udid);
        connection.addProperty("password", Integer.toHexString((appKey + udid).hashCode()));
        JsonObject result = new JsonObject();
        result.addProperty("clientId", clientId);
        result.add("connection", connection);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer.toString();
    }

    private static String unread(Map<String, String> form) throws Exception {
        String clientId = form.getOrDefault("clientId", "");
        String pageSize = form.getOrDefault("pageSize", "0");
        String signed = clientId + form.get("pageNo") + ("0".equals(pageSize) ? "" : pageSize) + form.get("timestamp");
        if (!md5(signed).equals(form.get("signature"))) {
            throw new IllegalArgumentException("bad signature");
        }
        List<String> kept = unread.getOrDefault(clientId, new ArrayList<>());
        JsonArray list = new JsonArray();
        synchronized (kept) {
            int n = "0".equals(pageSize) ? kept.size() : Math.min(kept.size(), Integer.parseInt(pageSize));
            for (int i = 0; i < n; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("msg", kept.remove(0));
                list.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
