/*
 * Static helpers forwarding to android.util.Log; String.valueOf turns a null message into the text
 * "null" rather than passing null on.
 */
package com.altemex.vui.util;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log.
 */
public class LogMgr {

    public static void d(String msg) {
        Log.d("LogMgr", String.valueOf(msg));
    }

    /**
     * The varargs parts are joined with no separator, so d("T", "a", "b") logs "ab".
     */
    public static void d(String tag, String... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    private static String join(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
