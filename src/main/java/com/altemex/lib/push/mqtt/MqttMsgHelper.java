/*
 * Posts to the message centre over HTTP and turns its JSON answer into an MqttMessage with Gson.
 * registerMqtt sends the registration as JSON and remembers its app key. getUnreadMessages sends a
 * form body that starts with that key, so it should follow a registration; without one it asks
 * with an empty key. Each call blocks for up to the connect and read timeouts.
 */
package com.altemex.lib.push.mqtt;

import android.util.Log;

import com.altemex.lib.push.mqtt.bean.MessageParam;
import com.altemex.lib.push.mqtt.bean.MqttMessage;
import com.altemex.lib.push.mqtt.bean.RegisterParam;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The message centre's HTTP calls, made on the caller's thread: register a client, fetch unread
 * messages. Each returns null when the call fails.
 */
public class MqttMsgHelper {
    private static final String TAG = "MqttMsgHelper";
    /**
     * The app of the last registration; unread messages are asked for in its name.
     */
    private static String appKey = "";

    public static MqttMessage registerMqtt(RegisterParam param) {
        // Stored before the request goes out, so the key is kept even when the registration fails.
        appKey = param.getAppKey();
        return post(MqttTransportChannel.WEB_URL + "/register", "application/json", new Gson().toJson(param));
    }

    public static MqttMessage getUnreadMessages(MessageParam param) {
        return post(MqttTransportChannel.WEB_URL + "/unread", "application/x-www-form-urlencoded",
                "appKey=" + appKey + param.formateParam());
    }

    private static MqttMessage post(String url, String contentType, String body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType + ";charset=utf-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200 counts as a failure, and the body of such an answer is never
            // read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, url + " answered " + con.getResponseCode());
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[4096];
                // read blocks until at least one byte arrives, so the loop ends at end of stream,
                // when read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            // The answer is decoded as UTF-8 whatever charset the server declares. An answer Gson
            // cannot parse throws into the catch below and gives null.
            return new Gson().fromJson(answer.toString("UTF-8"), MqttMessage.class);
        } catch (Exception e) {
            Log.d(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
