package com.altemex.athena.phone.message.sessionlayer;

import com.altemex.athena.phone.message.profile.DstServiceProfile;
import com.google.gson.JsonObject;

/**
 * Reads the speech records (offlineAsrLog / onlineAsrLog commands) out of session messages.
 */
public class NluSessionLayer {

    /**
     * The record (the command's parameter as JSON text) of a speech-record message, else null.
     */
    public static String parseNluParameterContent(String rawMessage) {
        BaseSessionLayer.SessionMessage sessionMessage = BaseSessionLayer.parse(rawMessage);
        if (sessionMessage == null) {
            return null;
        }
        DstServiceProfile<JsonObject> dstService = sessionMessage.data.getDstService();
        if (dstService == null || dstService.getAccelerate() == null || dstService.getParameter() == null) {
            return null;
        }
        String command = dstService.getAccelerate().getValuse();
        if ("offlineAsrLog".equals(command) || "onlineAsrLog".equals(command)) {
            return dstService.getParameter().toString();
        }
        return null;
    }
}
