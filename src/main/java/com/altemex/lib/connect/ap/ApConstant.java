/*
 * Maps each known state code to its message; a code that is not listed gives null from get.
 */
package com.altemex.lib.connect.ap;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the robot-side AP configuration states reported to IApStateListener.
 */
public class ApConstant {

    /**
     * A static map, filled once when the class loads.
     */
    public static Map<Integer, String> apStateMsg = new HashMap<Integer, String>();

    static {
        apStateMsg.put(700, "start ap config wifi");
        apStateMsg.put(710, "connect wifi fail");
        apStateMsg.put(718, "assistant confirmed");
        apStateMsg.put(720, "assistant confirm fail or timeout");
        apStateMsg.put(901, "received info is null");
    }
}
