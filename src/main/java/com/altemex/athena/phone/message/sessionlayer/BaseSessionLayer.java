/*
 * Sits between the data channel and the session handlers. Each incoming string is parsed; any
 * actionResponse goes to the callback first, and the message is then posted, as one of three
 * message kinds, to the handler registered for its businessType. Cloud commands are remembered by
 * accelerate value together with their session, so a later answer can be routed back. Answers and
 * reports are wrapped as SessionData and handed to the callback with a session name. Because the
 * constructor registers this object with SessionRegister, it must be built before handlers answer
 * or report.
 */
package com.altemex.athena.phone.message.sessionlayer;

import android.content.Context;

import com.altemex.athena.phone.message.bean.Accelerate;
import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.bean.SessionData;
import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.vui.util.LogMgr;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The session layer: hands each message of the data channel to the handler of its session, and
 * sends up what the handlers answer and report. A message is the service request format
 * {"businessType": session, "command": ..., "data": SessionData}: an actionResponse is a cloud
 * answer (what 1), a dstService with accelerate a cloud command (what 2), else the dstService's
 * parameter is a device command (what 0).
 */
public class BaseSessionLayer implements UpDownMessageManager {
    private static final String TAG = "BaseSessionLayer";
    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the JsonObject type argument at runtime, so Gson fills the parameter as
     * a JsonObject tree rather than as a map.
     */
    private static final Type DEVICE_COMMAND = new TypeToken<AltemexDeviceCommand<JsonObject>>() {
    }.getType();
    /**
     * Receives everything sent upward: cloud answers taken from incoming messages, and the
     * SessionData built by the answer and report methods.
     */
    private final SessionUpdateCallBack callBack;
    /**
     * The session of each cloud command handed to a handler and not answered yet.
     */
    private final Map<String, String> commandSessions = new HashMap<>();

    /**
     * Binds only the businessType and data keys of the envelope; Gson ignores the command key and
     * any other keys.
     */
    static class SessionMessage {
        String businessType;
        SessionData<JsonObject> data;
    }

    public BaseSessionLayer(Context context, SessionUpdateCallBack callBack) {
        this.callBack = callBack;
        SessionRegister.setUpDownMessageManager(this);
    }

    /**
     * Null for a message that is not a session message.
     */
    static SessionMessage parse(String message) {
        // Malformed JSON makes Gson throw a RuntimeException subclass, which is logged and mapped
        // to null. Valid JSON without a data object also gives null, so callers see a single
        // outcome for both cases.
        try {
            SessionMessage sessionMessage = GSON.fromJson(message, SessionMessage.class);
            if (sessionMessage != null && sessionMessage.data != null) {
                return sessionMessage;
            }
        } catch (RuntimeException e) {
            LogMgr.e(TAG, "parse " + e);
        }
        return null;
    }

    /**
     * Null when the parameter is not a device command.
     */
    private static AltemexDeviceCommand<JsonObject> deviceCommand(JsonObject parameter) {
        try {
            // A parameter whose shape does not fit the command type throws and yields null; a null
            // parameter also makes Gson return null.
            return GSON.fromJson(parameter, DEVICE_COMMAND);
        } catch (RuntimeException e) {
            LogMgr.e(TAG, "deviceCommand " + e);
            return null;
        }
    }

    public void filterSessionContent(String message) {
        SessionMessage sessionMessage = parse(message);
        if (sessionMessage == null) {
            LogMgr.e(TAG, "filterSessionContent not a session message:" + message);
            return;
        }
        // The answer goes to the callback before the handler lookup, so it is passed up even when
        // no handler is registered for the session.
        ActionResponse response = sessionMessage.data.getActionResponse();
        if (response != null) {
            callBack.onCloudSessionResponse(response);
        }
        SessionExecuteHandler handler = SessionRegister.getSessionHandler(sessionMessage.businessType);
        if (handler == null) {
            LogMgr.e(TAG, "filterSessionContent no handler for session:" + sessionMessage.businessType);
            return;
        }
        DstServiceProfile<JsonObject> dstService = sessionMessage.data.getDstService();
        // The order of these checks sets priority. A message that has an answer is handled only as
        // an answer, even when it also carries a dstService with accelerate, so that command is
        // neither posted nor remembered.
        if (response != null) {
            handler.obtainMessage(SessionExecuteHandler.MSG_CLOUD_RESPONSE, response).sendToTarget();
        } else if (dstService != null && dstService.getAccelerate() != null) {
            // The key is the accelerate value alone, so two pending commands with the same value
            // keep only the later session. reponseCloudCommandWithoutAck removes the entry.
            commandSessions.put(dstService.getAccelerate().getValuse(), sessionMessage.businessType);
            // sendToTarget queues the profile on the handler's looper, so the handler runs it
            // later on its own thread, not inside this call.
            handler.obtainMessage(SessionExecuteHandler.MSG_DST_SERVICE, dstService).sendToTarget();
        } else {
            // Without accelerate, the parameter is tried as a device command; for example, a
            // parameter whose operation is "play" becomes a command with operation play. A missing
            // dstService or an unparsable parameter ends at the log line.
            AltemexDeviceCommand<JsonObject> command = dstService == null ? null : deviceCommand(dstService.getParameter());
            if (command != null) {
                handler.obtainMessage(SessionExecuteHandler.MSG_DEVICE_COMMAND, command).sendToTarget();
            } else {
                LogMgr.e(TAG, "filterSessionContent nothing to do:" + message);
            }
        }
    }

    @Override
    public void reponseCloudCommandWithoutAck(String command, ActionResponse response) {
        // remove both finds and clears the pending entry, so a command can be answered once; a
        // second answer, or one for a command never received, is logged and dropped.
        String sessionName = commandSessions.remove(command);
        if (sessionName == null) {
            LogMgr.e(TAG, "reponseCloudCommandWithoutAck no command to answer:" + command);
            return;
        }
        // The answer carries accelerate set to the command, which ServiceProtocolUtil turns back
        // into a request with that same command name.
        Accelerate accelerate = new Accelerate();
        accelerate.setValuse(command);
        DstServiceProfile<Object> dstService = new DstServiceProfile<>();
        dstService.setDstServiceName(sessionName);
        dstService.setAccelerate(accelerate);
        SessionData<Object> data = new SessionData<>();
        data.setDstService(dstService);
        data.setActionResponse(response);
        callBack.onSessionDataUpdate(sessionName, data);
    }

    @Override
    public void onReportDeviceStatusWithAck(String dstStateName, String actionResponseId, AltemexDeviceCommand deviceCommand) {
        // Only the response id is set, so the status stays 0, which reads as success.
        ActionResponse response = new ActionResponse();
        response.setActionResponseId(actionResponseId);
        report(dstStateName, deviceCommand, response);
    }

    @Override
    public void onReportDeviceStatusWithoutAck(String dstStateName, AltemexDeviceCommand deviceCommand) {
        report(dstStateName, deviceCommand, null);
    }

    @Override
    public void onReportMusicStatus(String dstState, AltemexDeviceCommand deviceCommand) {
        // Music status takes the same path as a report without acknowledgement.
        report(dstState, deviceCommand, null);
    }

    /**
     * The session name passed up is the command's own dstServiceName, while dstStateName becomes
     * only the service state. deviceCommand must not be null.
     */
    private void report(String dstStateName, AltemexDeviceCommand deviceCommand, ActionResponse response) {
        DstServiceProfile<AltemexDeviceCommand> dstService = new DstServiceProfile<>();
        dstService.setDstServiceName(deviceCommand.getDstServiceName());
        dstService.setDstServiceState(dstStateName);
        dstService.setParameter(deviceCommand);
        // accelerate stays unset, so ServiceProtocolUtil names the request after the command's
        // operation, whether or not a response is attached.
        SessionData<AltemexDeviceCommand> data = new SessionData<>();
        data.setDstService(dstService);
        data.setActionResponse(response);
        callBack.onSessionDataUpdate(deviceCommand.getDstServiceName(), data);
    }
}
