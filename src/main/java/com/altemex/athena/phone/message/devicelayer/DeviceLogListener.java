/*
 * Callback that receives the ASR log messages DeviceStateMgr parses from cloud commands.
 */
package com.altemex.athena.phone.message.devicelayer;

import com.altemex.athena.phone.message.bean.LogMessage;

public interface DeviceLogListener {
    void onDeviceLog(LogMessage logMessage);
}
