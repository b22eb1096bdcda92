/*
 * Builds a fresh DeviceProfileInfo on every call from the app's udid, the phone's IMEI and number
 * as SystemUitls reads them through the context, and the app key.
 */
package com.altemex.athena.phone.message.devicelayer;

import android.content.Context;

import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.message.profile.DeviceProfileInfo;

/**
 * The phone's profile as reported to the robot's device session.
 */
public class DeviceUtils {

    public static DeviceProfileInfo getDeviceProfile(Context context) {
        DeviceProfileInfo info = new DeviceProfileInfo();
        info.setUdid(AppGlobalConstant.getUDID());
        // The IMEI is stored in the pUdid field.
        info.setpUdid(SystemUitls.getIMEI(context));
        info.setPhoneNumber(SystemUitls.getPhoneNumber(context));
        info.setAppKey(AppGlobalConstant.APP_KEY);
        return info;
    }
}
