/*
 * Session handler for the "enjoyMusic" service. Cloud service commands that carry a parameter are
 * parsed into MusicInfo and passed, with the command name, to the IMusicUpdate given at
 * construction. Each is then answered with a status 0 reply built by getActionResponse and sent by
 * responseCloudCommand. Device commands are only logged.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.altemex.athena.phone.message.bean.Accelerate;
import com.altemex.athena.phone.message.bean.ActionStatus;
import com.altemex.athena.phone.message.bean.MusicInfo;
import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.listener.IMusicUpdate;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.message.sessionlayer.SessionExecuteHandler;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.vui.util.LogMgr;

import java.util.UUID;

public class MusicStateMgr extends SessionExecuteHandler {
    private static final String TAG = "MusicStateMgr";
    /**
     * Names of two music commands. handleMessage passes each received command on without comparing
     * it to these.
     */
    public static final String COMMAND_TYPE_COLLECTSTATE = "changeCollectState";
    public static final String COMMAND_TYPE_PLAYSTATE = "changePlayState";
    /**
     * Created in the constructor. Its handleMessage is empty, so messages sent to it are consumed
     * without effect.
     */
    public ReportHandler reportHandler;
    private IMusicUpdate iMusicUpdate;
    private Context context;
    public static final int MESSAGE_UPDATE_MUSIC_ACK = 1;

    /**
     * musicUpdate must be non-null, because handleMessage calls it without a check for every
     * service command with a parameter.
     */
    public MusicStateMgr(Context context, IMusicUpdate musicUpdate) {
        this.context = context;
        this.iMusicUpdate = musicUpdate;
        reportHandler = new ReportHandler();
        SessionRegister.associateSessionCenter("enjoyMusic", this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DST_SERVICE:
                DstServiceProfile dstServiceProfile = (DstServiceProfile) msg.obj;
                Accelerate accelerate = dstServiceProfile.getAccelerate();
                String command = accelerate.getValuse();
                // With no parameter, there is no callback and no reply. Otherwise the callback
                // runs first and the reply is sent only after it returns, so an exception thrown
                // by the listener prevents the reply.
                if (dstServiceProfile.getParameter() != null) {
                    MusicInfo parameter = new Gson().fromJson((JsonObject) dstServiceProfile.getParameter(), MusicInfo.class);
                    LogMgr.d(TAG, "command:" + command, ",parameter:" + parameter);
                    iMusicUpdate.onMusicUpdate(command, parameter);
                    ActionResponse actionResponseSuccess = getActionResponse(0);
                    responseCloudCommand(command, actionResponseSuccess);
                }
                break;
            case MSG_DEVICE_COMMAND:
                AltemexDeviceCommand deviceCommand = (AltemexDeviceCommand) msg.obj;
                dispatchMusicControlCommand(deviceCommand);
                break;
        }
    }

    /**
     * Device commands are only logged, and a null command is ignored.
     */
    private void dispatchMusicControlCommand(AltemexDeviceCommand deviceCommand) {
        if (deviceCommand != null) {
            LogMgr.d(TAG, "--->>" + "dispatchMusicControlCommand operate:" + deviceCommand.getOperation());
        }
    }

    private void responseCloudCommand(String command, ActionResponse actionResponseSuccess) {
        SessionRegister.getUpDownMessageManager().reponseCloudCommandWithoutAck(command, actionResponseSuccess);

    }

    /**
     * Forwards a music state report to the message manager, or only logs when none is registered.
     */
    private void updateMusicExecuteStatus(String dstState, AltemexDeviceCommand deviceCommand) {
        if (SessionRegister.getUpDownMessageManager() == null) {
            LogMgr.d(TAG, "--->>messgaeMonitor is null");
        } else {
            SessionRegister.getUpDownMessageManager().onReportMusicStatus(dstState, deviceCommand);
        }
    }


    public class ReportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Same construction as DeviceStateMgr.getActionResponse: the given status, its ActionStatus
     * detail, a new UUID and the current epoch milliseconds as text.
     */
    public ActionResponse getActionResponse(int actionStatus) {
        ActionResponse actionResponse = new ActionResponse();
        actionResponse.setActionStatus(actionStatus);
        actionResponse.setDetailInfo(ActionStatus.getStateDetail(actionStatus));
        actionResponse.setActionResponseId(UUID.randomUUID().toString());
        actionResponse.setActionTimestamp("" + System.currentTimeMillis());
        return actionResponse;
    }
}
