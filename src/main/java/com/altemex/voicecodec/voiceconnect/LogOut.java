package com.altemex.voicecodec.voiceconnect;

import com.altemex.vui.util.LogMgr;

/**
 * Logging of the voice connection, through the app's LogMgr.
 */
public class LogOut {

    /**
     * Forwards to LogMgr, which logs a null message as the text "null".
     */
    public static void i(String tag, String msg) {
        LogMgr.i(tag, msg);
    }

    /**
     * Same as i, at error level; a null message is logged as "null".
     */
    public static void e(String tag, String msg) {
        LogMgr.e(tag, msg);
    }
}
