package com.altemex.lib.push.mqtt.bean;

/**
 * A message to the message centre: the user's token and the message text.
 */
public class ReportMessage {
    /**
     * No getters; the fields are only reached by reflection, as Gson does.
     */
    private String token;
    private String msg;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
