/*
 * Callback DeviceStateMgr uses to pass on device online and offline commands.
 */
package com.altemex.athena.phone.message.devicelayer;

public interface DeviceStatusListener {
     void onDeviceOnlineState(boolean isOnline);
}
