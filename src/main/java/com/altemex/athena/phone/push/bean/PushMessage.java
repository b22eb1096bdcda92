/*
 * Generic push envelope: an id, a tip, a type string, the payload of type T and a send time. The
 * class is Serializable, but writing an instance fails at runtime with NotSerializableException if
 * info's actual class is not, since the type parameter puts no bound on it. id and sendTime have
 * setters only and appear just in toString.
 */
package com.altemex.athena.phone.push.bean;

import java.io.Serializable;

/**
 * A notice pushed by the robot ("alertAlarm", "pushNavi", "cookbook"); travels whole in an Intent
 * extra, so it and its info must be Serializable.
 */
public class PushMessage<T> implements Serializable {
    private String id;
    private String messageTip;
    private String messageType;
    private T info;
    private String sendTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageTip() {
        return messageTip;
    }

    public void setMessageTip(String messageTip) {
        this.messageTip = messageTip;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        // info is printed through its own toString, so a payload class without one shows only its
        // class name and hash.
        return "PushMessage{" +
                "id='" + id + '\'' +
                ", messageTip='" + messageTip + '\'' +
                ", messageType='" + messageType + '\'' +
                ", info=" + info +
                ", sendTime='" + sendTime + '\'' +
                '}';
    }
}
