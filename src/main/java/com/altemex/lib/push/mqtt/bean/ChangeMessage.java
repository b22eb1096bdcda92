package com.altemex.lib.push.mqtt.bean;

/**
 * A message from the message centre; msg is the JSON text of the session message.
 */
public class ChangeMessage {
    /**
     * Filled by Gson from the centre's answer; there is no setter.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }
}
