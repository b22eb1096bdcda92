/*
 * One message row with its id, receive time, type, title, content and read flag; extending
 * LitePal's DataSupport gives the object that library's save and query methods.
 */
package com.altemex.athena.phone.message.bean;

import org.litepal.crud.DataSupport;

/**
 * A message of the message centre (pushed recipe or navigation), stored with LitePal; edit and
 * check are screen state only, not stored.
 */
public class Msg extends DataSupport {
    /**
     * id has a getter but no setter here.
     */
    private long id;
    private long receiverTime;
    private String msgType;
    private String msgTitle;
    private String msgContent;
    /**
     * setIsRead takes an int rather than a boolean and checks no range.
     */
    private int isRead;
    /**
     * Java serialization and Gson both skip transient fields, so these flags start false on any
     * deserialized copy.
     */
    private transient boolean edit;
    private transient boolean check;

    public long getId() {
        return id;
    }

    public long getReceiverTime() {
        return receiverTime;
    }

    public void setReceiverTime(long receiverTime) {
        this.receiverTime = receiverTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
