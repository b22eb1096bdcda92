/*
 * Session handler for the "deviceManagement" service: it turns incoming messages into listener
 * callbacks, notifications and cloud replies, and sends device reports upward. handleMessage
 * routes each message by type to dispatcherCloudResponse, to disPatchDeviceStateUpdateCommand, or
 * to inline handling of cloud service commands. Outgoing reports go through
 * reportDeviceParametersInfo. When an acknowledgement is wanted, it stores a fresh UUID per
 * operation name in actionResponses. dispatcherCloudResponse later compares a cloud response id
 * with the id stored for "changeWifi", which ties the two halves together. Both listeners are
 * optional and are called only if set before a message arrives.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.content.Context;
import android.os.Message;

import com.google.gson.JsonObject;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.message.bean.Accelerate;
import com.altemex.athena.phone.message.bean.ActionStatus;
import com.altemex.athena.phone.message.bean.DeviceSummaryInfo;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.athena.phone.message.bean.ModifyWifiInfo;
import com.altemex.athena.phone.message.bean.OnOffLineMessage;
import com.altemex.athena.phone.message.bean.ReceivedResult;
import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.profile.DeviceProfileInfo;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.message.service.DeviceCommandFactory;
import com.altemex.athena.phone.message.sessionlayer.SessionExecuteHandler;
import com.altemex.athena.phone.message.sessionlayer.SessionRegister;
import com.altemex.athena.phone.nluParse.NluParseUtils;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.push.bean.CookBook;
import com.altemex.athena.phone.push.bean.PoiResult;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.service.NotificationMgr;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DeviceStateMgr extends SessionExecuteHandler {
    private static final String TAG = "DeviceStateMgr";
    /**
     * Holds the latest acknowledgement id per operation name. A new acknowledged report for the
     * same operation replaces the earlier id, so only the newest one can match a cloud response.
     */
    private Map<String, String> actionResponses = new HashMap<>();
    private DeviceStatusListener deviceStatusListener;
    private DeviceLogListener deviceLogListener;
    private Context context;

    /**
     * Registration happens here, before any listener can be set. Messages handled before
     * setStatusListener or setDeviceLogListener is called skip their callbacks because of the null
     * checks.
     */
    public DeviceStateMgr(Context context) {
        this.context = context;
        SessionRegister.associateSessionCenter("deviceManagement", this);
    }

    public void setStatusListener(DeviceStatusListener deviceStatusListener) {
        this.deviceStatusListener = deviceStatusListener;
    }

    public void setDeviceLogListener(DeviceLogListener deviceLogListener) {
        this.deviceLogListener = deviceLogListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // what 1 carries an ActionResponse, 0 an AltemexDeviceCommand and 2 a
            // DstServiceProfile; the casts assume the sender keeps this mapping.
            case MSG_CLOUD_RESPONSE:
                ActionResponse actionResponse = (ActionResponse) msg.obj;
                dispatcherCloudResponse(actionResponse);
                break;
            case MSG_DEVICE_COMMAND:
                AltemexDeviceCommand deviceCommand = (AltemexDeviceCommand) msg.obj;
                disPatchDeviceStateUpdateCommand(deviceCommand);
                break;
            case MSG_DST_SERVICE:
                DstServiceProfile dstServiceProfile = (DstServiceProfile) msg.obj;
                Accelerate accelerate = dstServiceProfile.getAccelerate();
                String command = accelerate.getValuse();
                // A command without a parameter is dropped entirely: no notification, listener
                // call or reply is sent.
                if (dstServiceProfile.getParameter() != null) {
                    if ("modeSync".equals(command)) {
                        // modeSync parameters are parsed into a SceneMode and shown as an
                        // alertAlarm notification.
                        SceneMode parameter = JsonTool.fromJson((JsonObject) dstServiceProfile.getParameter(), SceneMode.class);
                        LogMgr.d(TAG, "command:" + command, ",parameter:" + parameter);
                        PushMessage messageInfo = getPushMessage(parameter);
                        NotificationMgr.getInstance(context).showNotification(messageInfo);
                    } else if ("offlineAsrLog".equals(command) || "onlineAsrLog".equals(command)) {
                        String parameter = dstServiceProfile.getParameter().toString();
                        // The parsed log message reaches the log listener only when one is set.
                        LogMessage logMessage = NluParseUtils.getLogMessage(parameter);
                        if (deviceLogListener != null) {
                            deviceLogListener.onDeviceLog(logMessage);
                        }
                    }
                    // A status 0 reply goes back for every command that has a parameter, including
                    // commands neither branch recognises. It is sent only after any notification
                    // or listener call has returned.
                    ActionResponse actionResponseSuccess = getActionResponse(0);
                    responseCloudCommand(command, actionResponseSuccess);

                }
                break;
        }
    }

    /**
     * The three push-message builders share one pattern and differ only in tip text, message type
     * and info payload. The id is a random int from 0 to Integer.MAX_VALUE - 1 written in decimal,
     * and the send time is Date.toString() in the default time zone.
     */
    private PushMessage getPushMessage(SceneMode parameter) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setId(new Random().nextInt(Integer.MAX_VALUE) + "");
        pushMessage.setMessageTip("警报播放中...");
        pushMessage.setMessageType("alertAlarm");
        pushMessage.setInfo(parameter);
        pushMessage.setSendTime(new Date().toString());
        return pushMessage;
    }

    /**
     * Wraps the POI list of a navigationDispla command as a pushNavi notification.
     */
    private PushMessage getNavigationNotifyMessage(List<PoiServerBean> parameter) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setId(new Random().nextInt(Integer.MAX_VALUE) + "");
        pushMessage.setMessageTip("显示导航消息.....");
        pushMessage.setMessageType("pushNavi");
        pushMessage.setInfo(parameter);
        pushMessage.setSendTime(new Date().toString());
        return pushMessage;
    }

    /**
     * Wraps the cookbook list of a cookBookDisplay command as a cookbook notification.
     */
    private PushMessage getCookBookPushMessage(List<CookBook> parameter) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setId(new Random().nextInt(Integer.MAX_VALUE) + "");
        pushMessage.setMessageTip("菜谱展示中.....");
        pushMessage.setMessageType("cookbook");
        pushMessage.setInfo(parameter);
        pushMessage.setSendTime(new Date().toString());
        return pushMessage;
    }

    /**
     * Maps a device command's operation to an action. offline and online reach the status listener
     * as false and true. cookBookDisplay and navigationDispla become notifications. Any other
     * operation does nothing beyond the log line.
     */
    public void disPatchDeviceStateUpdateCommand(AltemexDeviceCommand deviceCommand) {
        String operate = deviceCommand.getOperation();
        LogMgr.d(TAG, "--->>" + "disPatchDeviceStateUpdateCommand command:" + deviceCommand);
        JsonObject parameter = (JsonObject) deviceCommand.getParameter();
        if ("offline".equals(operate)) {
            if (deviceStatusListener != null) {
                deviceStatusListener.onDeviceOnlineState(false);
            }
        } else if ("online".equals(operate)) {
            if (deviceStatusListener != null) {
                deviceStatusListener.onDeviceOnlineState(true);
            }
        } else if ("cookBookDisplay".equals(operate)) {
            ReceivedResult result = JsonTool.fromJson((JsonObject) deviceCommand.getParameter(), ReceivedResult.class);
            PushMessage messageInfo = getCookBookPushMessage(result.getCookBooks());
            NotificationMgr.getInstance(context).showNotification(messageInfo);
        } else if ("navigationDispla".equals(operate)) {
            PoiResult result = JsonTool.fromJson((JsonObject) deviceCommand.getParameter(), PoiResult.class);
            // The notification carries only the pois of the result's toPoi entry, not the whole
            // PoiResult.
            PushMessage messageInfo = getNavigationNotifyMessage(result.getToPoi().getPois());
            NotificationMgr.getInstance(context).showNotification(messageInfo);
        }
    }


    /**
     * function  分发云端的响应，根据不同的Id来处理相对应的云端数据
     */
    private void dispatcherCloudResponse(ActionResponse actionResponse) {
        String cloudResponseId = actionResponse.getActionResponseId();
        // Only changeWifi acknowledgements are answered. If no acknowledged changeWifi report has
        // been sent yet, the lookup yields null, equals returns false and nothing is sent.
        String operateWithId = getOperateResponseId("changeWifi");
        LogMgr.d(TAG, "--->>" + "dispatcherCloudResponse cloudResponseId:" + cloudResponseId + ",operateWithId:" + operateWithId);
        // For example, if changeWifi stored id "a1", a cloud response with id "a1" triggers a
        // status 0 reply on changeWifi. A response with any other id is ignored.
        if (cloudResponseId.equals(operateWithId)) {
            ActionResponse actionResponseSuccess = getActionResponse(0);
            responseCloudCommand("changeWifi", actionResponseSuccess);
        }
    }

    /**
     * Builds a reply from the given status, the detail text ActionStatus gives for it, a new
     * random UUID as its own id, and the current epoch milliseconds as a decimal string. Callers
     * in this class pass 0 for their success replies.
     */
    public ActionResponse getActionResponse(int actionStatus) {
        ActionResponse actionResponse = new ActionResponse();
        actionResponse.setActionStatus(actionStatus);
        actionResponse.setDetailInfo(ActionStatus.getStateDetail(actionStatus));
        actionResponse.setActionResponseId(UUID.randomUUID().toString());
        actionResponse.setActionTimestamp("" + System.currentTimeMillis());
        return actionResponse;
    }

    /**
     * Sends the reply through the up/down message manager without requesting an acknowledgement.
     */
    private void responseCloudCommand(String command, ActionResponse actionResponseSuccess) {
        SessionRegister.getUpDownMessageManager().reponseCloudCommandWithoutAck(command, actionResponseSuccess);
    }

    /**
     * This method, uploadUserInfo and changeWifi all report with acknowledgement and the target
     * state "settingOver". Each call therefore replaces the id stored under its operation name.
     */
    public void modifyDeviceSummary(DeviceSummaryInfo modifyDeviceSummary) {
        AltemexDeviceCommand deviceCommand = DeviceCommandFactory.buildCommand("deviceManagement", "modifyDeviceSummary", modifyDeviceSummary);
        reportDeviceParametersInfo(true, "settingOver", deviceCommand);
    }


    public void uploadUserInfo(UserProfileInfo userInfo) {
        AltemexDeviceCommand deviceCommand = DeviceCommandFactory.buildCommand("deviceManagement", "uploadUserInfo", userInfo);
        reportDeviceParametersInfo(true, "settingOver", deviceCommand);
    }

    /**
     * The UDID comes from AppGlobalConstant. The id stored here under changeWifi is the one
     * dispatcherCloudResponse later checks.
     */
    public void changeWifi(String ssid, String password) {
        ModifyWifiInfo wifiInfo = new ModifyWifiInfo();
        wifiInfo.setPassword(password);
        wifiInfo.setSsid(ssid);
        wifiInfo.setUdid(AppGlobalConstant.getUDID());
        AltemexDeviceCommand<ModifyWifiInfo> deviceCommand = DeviceCommandFactory.buildCommand("deviceManagement", "changeWifi", wifiInfo);
        reportDeviceParametersInfo(true, "settingOver", deviceCommand);
    }

    public void onTransportChannelConencted() {
    }

    /**
     * function:告诉设备上线了，需要携带UDID
     */
    private void reportDevcieOnlineMsg(String connAccessId) {
        // The phone UDID field is filled from SystemUitls.getIMEI and the token from the stored
        // access token. The report asks for acknowledgement.
        OnOffLineMessage lineMessage = new OnOffLineMessage();
        lineMessage.setPhoneUdid(SystemUitls.getIMEI(context));
        lineMessage.setConnAccessId(connAccessId);
        lineMessage.setToken(SharedPerferenceUtil.getAccessToken());
        AltemexDeviceCommand<OnOffLineMessage> deviceCommand = DeviceCommandFactory.buildCommand("deviceManagement", "appOnline", lineMessage);
        reportDeviceParametersInfo(true, "settingOver", deviceCommand);
    }


    /**
     * 上报设备的硬件信息
     */
    private void reportHardwareParameters() {
        // Unlike the other reports, this one asks for no acknowledgement, so no id is stored in
        // actionResponses.
        DeviceProfileInfo deviceProfileInfo = DeviceUtils.getDeviceProfile(context);
        AltemexDeviceCommand<DeviceProfileInfo> deviceCommand = DeviceCommandFactory.buildCommand("deviceManagement", "uploadDeviceInfo", deviceProfileInfo);
        reportDeviceParametersInfo(false, "settingOver", deviceCommand);
    }


    /**
     * function 上报设备参数信息
     */
    private void reportDeviceParametersInfo(boolean needAck, String dstStateName, AltemexDeviceCommand altemexDeviceCommand) {
        // With no up/down message manager, the report is only logged and dropped. For acknowledged
        // reports, no id is saved either.
        if (SessionRegister.getUpDownMessageManager() == null) {
            LogMgr.d(TAG, "--->>messgaeMonitor is null");
        } else {
            if (needAck) {
                // The id is generated and stored before the send call, keyed by the command's
                // operation name.
                SessionRegister.getUpDownMessageManager().onReportDeviceStatusWithAck(dstStateName, saveActionResponseId(altemexDeviceCommand.getOperation()), altemexDeviceCommand);
            } else {
                SessionRegister.getUpDownMessageManager().onReportDeviceStatusWithoutAck(dstStateName, altemexDeviceCommand);
            }
        }
    }

    /**
     * function 获取操作对应的响应Id
     */
    private String getOperateResponseId(String operate) {
        return actionResponses.get(operate);
    }

    /**
     * function 生成并保存操作对应的响应Id
     */
    private String saveActionResponseId(String operate) {
        // A fresh random UUID per call means repeated reports of one operation never reuse an id.
        String actionResponseId = UUID.randomUUID().toString();
        saveActionRespIds(operate, actionResponseId);
        return actionResponseId;
    }


    private void saveActionRespIds(String operate, String actionResponseId) {
        actionResponses.put(operate, actionResponseId);
    }


}
