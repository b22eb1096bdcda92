/*
 * Builds the bind or unbind body through setters alone; its field names match the body's JSON
 * keys. The nested EffectiveToken adds subSysId to the inherited clientId and token, so tcl
 * carries all three.
 */
package com.altemex.athena.phone.passport.bean;

import com.altemex.athena.phone.message.profile.DeviceProfileInfo;

/**
 * Bind or unbind request: {"command","tcl":{"clientId","token","subSysId"},"deviceProfile":{…}}.
 */
public class UserBindInfo {
    private String command;
    private EffectiveToken tcl;
    private DeviceProfileInfo deviceProfile;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setTcl(EffectiveToken tcl) {
        this.tcl = tcl;
    }

    public void setDeviceProfile(DeviceProfileInfo deviceProfile) {
        this.deviceProfile = deviceProfile;
    }

    /** The envelope's token pair with the passport sub-system id. */
    public static class EffectiveToken
            extends com.altemex.athena.phone.passport.bussinessbean.EffectiveToken {
        /**
         * An int, so it defaults to 0 when never set.
         */
        private int subSysId;

        public void setSubSysId(int subSysId) {
            this.subSysId = subSysId;
        }
    }
}
