/*
 * Plain holder of one client's broker connection, read and written through matching getters and
 * setters. None of these check or copy their values.
 */
package com.altemex.lib.push.mqtt.bean;

import java.util.Arrays;

/**
 * The broker session of this client: address, identity, topics.
 */
public class MqttClientParam {
    private String connectUrl;
    private String clientId;
    private String userName;
    private String passWord;
    /**
     * There can be several topics to subscribe to but only one to publish on. getSubscribe hands
     * back the stored array itself, so changing its elements changes this object.
     */
    private String[] subscribe;
    private String publish;

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String[] getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String[] subscribe) {
        this.subscribe = subscribe;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    @Override
    public String toString() {
        // passWord is left out of this text, and the topics are listed one by one through
        // Arrays.toString, as subscribe=[a, b].
        return "MqttClientParam{connectUrl='" + connectUrl + "', clientId='" + clientId + "', userName='" + userName
                + "', subscribe=" + Arrays.toString(subscribe) + ", publish='" + publish + "'}";
    }
}
