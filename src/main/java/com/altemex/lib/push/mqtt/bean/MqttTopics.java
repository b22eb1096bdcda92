/*
 * Carries two lists of MQTT topic names, one for publishing and one for subscribing; each is null
 * until set and is returned as stored.
 */
package com.altemex.lib.push.mqtt.bean;

import java.util.List;

public class MqttTopics {
    private List<String> publish;
    private List<String> subscribe;

    public List<String> getPublish() {
        return publish;
    }

    public List<String> getSubscribe() {
        return subscribe;
    }

    public void setPublish(List<String> publish) {
        this.publish = publish;
    }

    public void setSubscribe(List<String> subscribe) {
        this.subscribe = subscribe;
    }
}
