/*
 * Stand-in for the Xiaomi push SDK's client facade (com.xiaomi.mipush.sdk.MiPushClient; the SDK is
 * not served by any registry). Only what MiMsgPushClient calls: registerPush and unregisterPush.
 * Registering gives the app a registration id and answers through the app's receiver (a subclass
 * of PushMessageReceiver declared for com.xiaomi.mipush.RECEIVE_MESSAGE), as the push service does.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        long resultCode = 0;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            resultCode = 70000001L;
        } else if (regId == null) {
            // A random id made up locally; the real SDK gets the id from the Xiaomi push service.
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, "register");
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(PushMessageReceiver.EXTRA_ARGUMENT, resultCode == 0 ? regId : null);
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }
}
