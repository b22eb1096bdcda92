/*
 * Connects the Xiaomi push SDK to the app's IMsgCallBack. An init method registers with the SDK
 * and stores the callback. The SDK then reports results and messages through the overridden
 * receiver methods. These forward registration outcomes and arrived notifications to the callback,
 * and open an activity for clicked or pass-through messages. The callback is static so that
 * receiver instances other than the initialised one still reach it, and unRegisterPush clears it.
 */
package com.altemex.lib.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altemex.lib.push.intf.IMsgCallBack;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMsgPushClient extends PushMessageReceiver {
    private static final String TAG = "MiMsgPushClient";
    /**
     * Shared by all instances; each forwarding site checks it for null, so messages arriving
     * before init or after unRegisterPush are logged but not forwarded.
     */
    private static IMsgCallBack callBack;

    /**
     * Registers with a fixed app ID and key; the outcome arrives later through
     * onReceiveRegisterResult.
     */
    public void initMiMessagePush(Context context, IMsgCallBack mBack) {
        callBack = mBack;
        MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    /**
     * params[0] is the app ID and params[1] the app key; passing fewer than two values throws
     * ArrayIndexOutOfBoundsException.
     */
    public void initMiMessagePush(Context context, IMsgCallBack mBack, String... params) {
        callBack = mBack;
        MiPushClient.registerPush(context, params[0], params[1]);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onCommandResult message:" + (miPushCommandMessage != null ? miPushCommandMessage.toString() : ""));
        // Missing arguments leave firstArgument and secondArgument null. For accept-time they hold
        // the start and end times; for alias and topic commands the first holds the name.
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String firstArgument = null;
        String secondArgument = null;
        if (arguments != null && arguments.size() > 0) {
            firstArgument = arguments.get(0);
        }
        if (arguments != null && arguments.size() > 1) {
            secondArgument = arguments.get(1);
        }
        // 0 means the command succeeded
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mAlias:" + firstArgument);
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mAlias:" + firstArgument);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mTopic:" + firstArgument);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mTopic:" + firstArgument);
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mStartTime:" + firstArgument + ",mEndTime:" + secondArgument);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Forwards only the message content, tagged with the source name "Xiaomi"; extras and
        // other fields are not passed on.
        if (miPushMessage != null) {
            Log.d(TAG, "onNotificationMessageArrived message:" + miPushMessage.toString());
            if (null != callBack) {
                callBack.onReceiverPusMsg("Xiaomi", miPushMessage.getContent());
            }
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage != null) {
            Log.d(TAG, "onNotificationMessageClicked message:" + miPushMessage.toString());
            // Opens the notice screen with the "notice" extra instead of calling the callback.
            showNotificationContent(context, miPushMessage.getExtra().get("notice"));
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage != null) {
            Log.d(TAG, "onReceivePassThroughMessage message:" + miPushMessage.toString());
            // Pass-through messages take the same path as clicks: the "notice" extra is shown in
            // an activity and the callback is not called.
            showNotificationContent(context, miPushMessage.getExtra().get("notice"));
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onReceiveRegisterResult message:" + (miPushCommandMessage != null ? miPushCommandMessage.toString() : ""));
        if (miPushCommandMessage != null) {
            String command = miPushCommandMessage.getCommand();
            // Argument 0 holds the registration ID and argument 1 a user ID; only the register
            // command is acted on.
            List<String> arguments = miPushCommandMessage.getCommandArguments();
            String mRegId = null;
            String userId = null;
            if (arguments != null && arguments.size() > 0) {
                mRegId = arguments.get(0);
            }
            if (arguments != null && arguments.size() > 1) {
                userId = arguments.get(1);
            }
            if ("register".equals(command)) {
                // Result code 0 reports the registration ID as a success; any other code is passed
                // as-is to onRegisterFail.
                if (miPushCommandMessage.getResultCode() == 0L) {
                    Log.d(TAG, "init Success mRegId:" + mRegId + ",callBack:" + callBack);
                    if (null != callBack) {
                        callBack.onRegisterSuc("Xiaomi", mRegId);
                    }
                } else {
                    if (null != callBack) {
                        callBack.onRegisterFail("Xiaomi", miPushCommandMessage.getResultCode());
                    }
                }
            }
        }
    }

    public void showNotificationContent(Context context, String msg) {
        Log.d(TAG, "push message " + msg);
        // The action must match an activity that declares it, or startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.altemex.athena.ACTION_EXTRA_NOTICE");
        intent.putExtra("com.altemex.athena.EXTRA_CONTENT", msg);
        // Android requires NEW_TASK when an activity is started from a non-Activity context, such
        // as the one the receiver callbacks pass in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    public void unRegisterPush(Context context) {
        // Clearing the callback after unregistering means any later SDK delivery is logged but not
        // forwarded.
        MiPushClient.unregisterPush(context);
        callBack = null;
    }
}
