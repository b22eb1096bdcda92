/*
 * Static helpers that read this device's identity from the telephony service, the secure settings
 * and the build info, and that format the current time. The only state they keep is a generated id
 * stored in the preferences.
 */
package com.altemex.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Identity and time of this machine.
 */
public class SystemUitls {

    /**
     * The phone's identity: the device id where the system gives it, else a stable generated id
     * kept under the app's "phoneUdid" preference.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws a SecurityException, which is a RuntimeException, when the app
            // lacks the phone-state permission; that case falls through to ANDROID_ID.
            id = tm.getDeviceId();
        } catch (RuntimeException e) {
            LogMgr.e("SystemUitls", "getDeviceId: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE);
            id = sp.getString("phoneUdid", null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without its four dashes gives 32 hex digits. commit writes it
                // synchronously, so the next call reads the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("phoneUdid", id).commit();
            }
        }
        return id;
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", which sorts as text.
     */
    public static String getCurrentTime() {
        // Uses the default time zone. A new formatter is made on each call, since SimpleDateFormat
        // is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            // A missing number, a missing permission or any other runtime failure gives an empty
            // string, never null.
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSn() {
        return Build.SERIAL;
    }
}
