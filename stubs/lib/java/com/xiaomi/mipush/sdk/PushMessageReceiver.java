/*
 * Stand-in for the Xiaomi push SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver):
 * turns the broadcasts of the push service stand-in (see MiPushClient) into the callbacks an app
 * overrides.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_RESULT_CODE = "mipush_result_code";
    static final String EXTRA_ARGUMENT = "mipush_argument";

    /**
     * Unlike the Xiaomi SDK, this stub's onReceive only turns command broadcasts into
     * onCommandResult and onReceiveRegisterResult, and never calls the callbacks for arriving,
     * clicked or pass-through messages.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (command != null) {
            String argument = intent.getStringExtra(EXTRA_ARGUMENT);
            MiPushCommandMessage message = new MiPushCommandMessage(command,
                    argument == null ? Collections.<String>emptyList() : Collections.singletonList(argument),
                    intent.getLongExtra(EXTRA_RESULT_CODE, 0));
            onCommandResult(context, message);
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, message);
            }
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
