package com.altemex.athena.phone.message.bean;

/**
 * The message layer's name for {@link com.altemex.lib.bind.DeviceSummaryInfo}.
 */
public class DeviceSummaryInfo extends com.altemex.lib.bind.DeviceSummaryInfo {

    /**
     * Only forwards to the library constructor; nothing is added.
     */
    public DeviceSummaryInfo(String deviceNickName, String environmentLocation) {
        super(deviceNickName, environmentLocation);
    }
}
