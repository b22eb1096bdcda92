package com.altemex.athena.phone.message.sessionlayer;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of one session, on the main thread. Message codes: 0 a device command
 * (AltemexDeviceCommand), 1 a cloud answer (ActionResponse), 2 a cloud command (DstServiceProfile).
 */
public abstract class SessionExecuteHandler extends Handler {
    public static final int MSG_DEVICE_COMMAND = 0;
    public static final int MSG_CLOUD_RESPONSE = 1;
    /**
     * Message code for a device command (AltemexDeviceCommand).
     */
    public static final int MSG_DST_SERVICE = 2;

    /**
     * Bound to the main looper, so every message is handled on the UI thread, whichever thread
     * sends it.
     */
    public SessionExecuteHandler() {
        super(Looper.getMainLooper());
    }
}
