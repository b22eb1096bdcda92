package com.altemex.athena.phone.message.sessionlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which handler takes each session (the last one registered for a name), and the session layer
 * that sends up.
 */
public class SessionRegister {
    /**
     * A later registration under the same name replaces the earlier handler.
     */
    private static final Map<String, SessionExecuteHandler> sessionHandlers = new ConcurrentHashMap<>();
    /**
     * Null until setUpDownMessageManager runs, so callers of the getter must allow for null.
     */
    private static UpDownMessageManager upDownMessageManager;

    public static void associateSessionCenter(String sessionName, SessionExecuteHandler handler) {
        sessionHandlers.put(sessionName, handler);
    }

    public static SessionExecuteHandler getSessionHandler(String sessionName) {
        // A null name returns null here because the concurrent map rejects null keys.
        return sessionName == null ? null : sessionHandlers.get(sessionName);
    }

    public static UpDownMessageManager getUpDownMessageManager() {
        return upDownMessageManager;
    }

    public static void setUpDownMessageManager(UpDownMessageManager manager) {
        upDownMessageManager = manager;
    }
}
