/*
 * Holds process-wide values: app credentials chosen from the debug-mode flag, the device UDID, and
 * a Context that callers set.
 */
package com.altemex.athena.phone.message;

import android.content.Context;

import com.altemex.athena.phone.util.SharedPerferenceUtil;

public class AppGlobalConstant {

    public static String APP_KEY;
    public static String APP_SECRET ;

    static{
        // 调试模式与正式环境使用不同的应用凭证
        if(SharedPerferenceUtil.getUserDebugMode()) {
            APP_KEY = "YOUR_DEBUG_APP_KEY";
            APP_SECRET = "YOUR_DEBUG_APP_SECRET";
        }else{
            APP_KEY = "YOUR_APP_KEY";
            APP_SECRET = "YOUR_APP_SECRET";
        }

    }

    public static String getUDID() {
        return SharedPerferenceUtil.getDeviceUdid();
    }

    private static Context mContext;

    public static void setContext(Context context) {
        AppGlobalConstant.mContext = context;
    }

    /**
     * Null until setContext has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
