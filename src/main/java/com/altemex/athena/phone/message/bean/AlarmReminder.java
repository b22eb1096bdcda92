package com.altemex.athena.phone.message.bean;

import java.io.Serializable;

/**
 * An alarm or memo of the robot.
 */
public class AlarmReminder implements Serializable {
    private String alarmId;
    private String time;
    private String date;
    private String label;
    private String repeatDate;
    private boolean isOpen;

    public String getAlarmId() {
        return alarmId;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public String getRepeatDate() {
        return repeatDate;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        this.isOpen = open;
    }
}
