/*
 * Session handler for the "memoryManager" service that passes cloud memo commands to an optional
 * listener. handleMessage accepts only service messages. dispatchMemoControlCommand reads the
 * operation from the accelerate value, parses the parameter into an AlarmReminder and calls the
 * listener with both. Unlike the device and music managers, it sends no reply to the cloud.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.os.Message;

import com.google.gson.JsonObject;
import com.altemex.athena.phone.message.bean.AlarmReminder;
import com.altemex.athena.phone.message.listener.IMemoStateChangeListener;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.sessionlayer.SessionExecuteHandler;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.vui.util.LogMgr;

public class MemoryStateMgr extends SessionExecuteHandler {
    private static final String TAG = "MemoryStateMgr";
    /**
     * These are the known operation names. The listener gets the raw operation string, which is
     * not checked against these constants.
     */
    public static final String OPERATE_MEMO_ADD = "add";//添加
    public static final String OPERATE_MEMO_DELETE = "delete";//删除
    public static final String OPERATE_MEMO_UPDATE = "update";//修改
    public static final String OPERATE_MEMO_GET_ALL = "getAll";//获取所有
    public static final String OPERATE_MEMO_DELETE_ALL = "deleteAll";//删除所有


    private IMemoStateChangeListener memoStateChangeListener;

    public MemoryStateMgr() {
        // Registers this handler with SessionRegister under "memoryManager" as soon as it is
        // created.
        SessionRegister.associateSessionCenter("memoryManager", this);
    }

    public void setMemoStateChangeListener(IMemoStateChangeListener memoUpdateListener) {
        this.memoStateChangeListener = memoUpdateListener;
    }


    @Override
    public void handleMessage(Message msg) {
        // Only service messages are handled. Any other what value is ignored without logging.
        switch (msg.what) {
            case MSG_DST_SERVICE:
                DstServiceProfile dstServiceProfile = (DstServiceProfile) msg.obj;
                dispatchMemoControlCommand(dstServiceProfile);
                break;
        }
    }


    private void dispatchMemoControlCommand(DstServiceProfile dstServiceProfile) {
        // A missing accelerate, or a parameter that yields no AlarmReminder, ends handling with a
        // log line and no callback.
        if (dstServiceProfile.getAccelerate() == null) {
            LogMgr.d(TAG, "dispatchMemoControlCommand accelerate is null");
            return;
        }
        String operate = dstServiceProfile.getAccelerate().getValuse();
        JsonObject parameter = (JsonObject) dstServiceProfile.getParameter();

        LogMgr.d(TAG, "--->>" + "dispatchMemoControlCommand operate:" + operate);
        AlarmReminder alarmReminder = JsonTool.fromJson(parameter, AlarmReminder.class);
        if (alarmReminder == null) {
            LogMgr.d(TAG, "dispatchMemoControlCommand get alarmReminder is null");
            return;
        }
        if (memoStateChangeListener != null) {
            memoStateChangeListener.onMemoStateChange(operate, alarmReminder);
        }
    }
}
