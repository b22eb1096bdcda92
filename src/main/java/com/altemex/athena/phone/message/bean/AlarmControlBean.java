package com.altemex.athena.phone.message.bean;

/**
 * An alarm request: the operation (getAll, add, update, delete) and the alarm.
 */
public class AlarmControlBean extends BaseInfo {
    private String operate;
    /**
     * Fields have only setters: this bean is built to be sent and is never read here.
     */
    private AlarmReminder info;

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public void setInfo(AlarmReminder info) {
        this.info = info;
    }
}
