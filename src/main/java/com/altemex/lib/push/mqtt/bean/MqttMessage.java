/*
 * The shape of the message centre's JSON answer as Gson fills it: one result object whose fields
 * are set according to which call was answered, with the others staying null.
 */
package com.altemex.lib.push.mqtt.bean;

import java.util.List;

/**
 * An answer of the message centre: the registration (client id, broker connection) or a page of
 * messages.
 */
public class MqttMessage {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String clientId;
        private MqttConnection connection;
        private List<ChangeMessage> list;

        public String getClientId() {
            return clientId;
        }

        public MqttConnection getConnection() {
            return connection;
        }

        public List<ChangeMessage> getList() {
            return list;
        }
    }

    @Override
    public String toString() {
        // An answer without a result prints as result=null. A null list counts as 0 messages, so a
        // registration answer prints messages=0.
        if (result == null) {
            return "MqttMessage{result=null}";
        }
        return "MqttMessage{clientId='" + result.clientId + "', messages="
                + (result.list == null ? 0 : result.list.size()) + "}";
    }
}
