/*
 * Registers itself at construction as the handler for the center-control session. For each service
 * message it then receives, it reads the parameter JSON into a SmartDevice and passes that to the
 * listener.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.content.Context;
import android.os.Message;

import com.altemex.athena.phone.message.bean.DstServiceName;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.message.listener.ISmartStateListener;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.sessionlayer.SessionExecuteHandler;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.vui.util.LogMgr;
import com.google.gson.JsonObject;

/**
 * Handles the "center-control" session: the state of a smart-home device, passed to the listener.
 */
public class SmartDeviceMgr extends SessionExecuteHandler {
    private static final String TAG = "SmartDeviceMgr";
    private ISmartStateListener smartStateListener;

    /**
     * The context is unused. Registration happens before any listener can be set, so messages that
     * arrive before setSmartStateListener are parsed and then dropped.
     */
    public SmartDeviceMgr(Context context) {
        SessionRegister.associateSessionCenter(DstServiceName.DST_SERVICE_CENTER_CONTROL, this);
    }

    public void setSmartStateListener(ISmartStateListener smartStateListener) {
        this.smartStateListener = smartStateListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Cloud answers and device commands are ignored; only service messages, which
        // BaseSessionLayer posts for a cloud command carrying accelerate, are handled.
        if (msg.what != MSG_DST_SERVICE) {
            return;
        }
        DstServiceProfile dstServiceProfile = (DstServiceProfile) msg.obj;
        // The cast expects the parameter to be a JsonObject, as BaseSessionLayer delivers it; a
        // null result skips the listener.
        SmartDevice smartDevice = JsonTool.fromJson((JsonObject) dstServiceProfile.getParameter(), SmartDevice.class);
        LogMgr.d(TAG, "handleMessage smartDevice:" + (smartDevice == null ? null : smartDevice.getDeviceCode()));
        if (smartDevice != null && smartStateListener != null) {
            smartStateListener.onSmartStateUpdate(smartDevice);
        }
    }
}
