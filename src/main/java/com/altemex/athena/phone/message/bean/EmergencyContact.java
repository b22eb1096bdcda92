/*
 * A name and phone pair set only through the constructor, with no setters, read by ContactAdapter
 * for each row.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A person to call in an alarm.
 */
public class EmergencyContact {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public EmergencyContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
