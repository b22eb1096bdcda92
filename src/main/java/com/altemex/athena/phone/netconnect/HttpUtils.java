/*
 * Sends one JSON body by HTTP POST to the host and port built from Global.SITE and Global.HOT_PORT
 * and returns the whole reply as UTF-8 text. Any exception, from connecting, writing or reading,
 * is logged and turned into null.
 */
package com.altemex.athena.phone.netconnect;

import com.altemex.athena.phone.netconnect.config.Global;
import com.altemex.vui.util.LogMgr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the configuration JSON to the robot's hotspot server (Global.SITE:Global.HOT_PORT).
 */
public class HttpUtils {

    private static final String TAG = "netconnect.HttpUtils";

    /**
     * The reply text, or null on any failure (the caller retries).
     */
    public static String sendPost(String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + Global.SITE + ":" + Global.HOT_PORT + "/").openConnection();
            // Bounds the call to 3 s to connect and 5 s to wait for reply data, so an unreachable
            // robot yields null within seconds instead of hanging.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            // Must be set before getOutputStream, which otherwise refuses to give a request body
            // stream.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getInputStream sends the request and throws for an error status (400 and above),
            // which lands in the catch and gives null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1; a 2500-byte reply takes reads of 1024,
            // 1024 and 452.
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            LogMgr.e(TAG, "sendPost fail: " + e);
            return null;
        } finally {
            // The finally runs on success and failure alike; conn is still null only if building
            // the URL or openConnection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
