/*
 * Holds the list of bound devices, each reduced to its udid; nothing initialises the list, so it
 * stays null until filled.
 */
package com.altemex.athena.phone.message.bean;

import java.util.List;

/**
 * The robots bound to the account.
 */
public class BindDevice {
    private List<DevicesBean> devices;

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public static class DevicesBean {
        private String udid;

        public String getUdid() {
            return udid;
        }
    }
}
