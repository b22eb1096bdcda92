/*
 * Checks that MiMsgPushClient turns MiPush SDK callbacks into IMsgCallBack events and into notice
 * screens, and that CommonPushManager forwards arriving messages to its listener. The callback
 * writes each event as a string into events, so the test asserts on both their order and their
 * count. The single test covers registration, a failed registration, an arriving message, notices
 * clicked with and without text, unregistering, and a second init that uses the push manager as
 * the callback.
 */
package com.altemex.lib.push.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.intf.IpushListener;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiMsgPushClientTest {

    private final List<String> events = new ArrayList<>();

    private final IMsgCallBack callBack = new IMsgCallBack() {
        @Override
        public void onReceiverPusMsg(String pusher, String content) {
            events.add(pusher + " msg " + content);
        }

        @Override
        public void onRegisterSuc(String pusher, String regId) {
            // Only the regId's emptiness is recorded, so the assertion does not depend on its
            // value.
            events.add(pusher + " ok " + regId.isEmpty());
        }

        @Override
        public void onRegisterFail(String pusher, long resultCode) {
            events.add(pusher + " fail " + resultCode);
        }
    };

    @Test
    public void registrationAndMessagesReachTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiMsgPushClient client = new MiMsgPushClient();
        // the registration result comes back through the receiver declared in the manifest
        client.initMiMessagePush(app, callBack);
        // Idling lets the registration result reach the callback, which must report success once
        // with a non-empty id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Xiaomi ok false]", events.toString());

        // The result code is passed through to onRegisterFail unchanged.
        client.onReceiveRegisterResult(app, new MiPushCommandMessage("register", Collections.<String>emptyList(), 70000002L));
        client.onNotificationMessageArrived(app, new MiPushMessage("{\"type\":\"notice\"}", null));
        assertEquals("Xiaomi fail 70000002", events.get(1));
        assertEquals("Xiaomi msg {\"type\":\"notice\"}", events.get(2));

        // as on a phone, a start that no screen answers throws
        shadowOf(app).checkActivities(true);
        client.onNotificationMessageClicked(app, new MiPushMessage("", Collections.singletonMap("notice", "明天降温")));
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK for a start made from an application context
        // rather than an activity.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String screen = app.getPackageManager().resolveActivity(shown, 0).activityInfo.name;
        // The screen is found through the package manager and built with the started intent; its
        // text comes from the "notice" entry of the message's extras.
        Activity notice = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), shown).setup().get();
        assertEquals("明天降温", ((TextView) notice.findViewById(R.id.tv_log_content)).getText().toString());
        // a notice without the text still opens that screen
        client.onNotificationMessageClicked(app, new MiPushMessage("", Collections.<String, String>emptyMap()));
        assertEquals(shown.getAction(), shadowOf(app).getNextStartedActivity().getAction());

        client.unRegisterPush(app);
        client.onNotificationMessageArrived(app, new MiPushMessage("late", null));
        // After unRegisterPush, an arriving message adds no event and starts no screen.
        assertEquals(3, events.size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the push manager takes vendor messages to the data channel's listener
        final List<String> received = new ArrayList<>();
        CommonPushManager.getInstance().setListener(new IpushListener() {
            @Override
            public void onChannelConnected() {
            }

            @Override
            public void onChannelDisConnected() {
            }

            @Override
            public void onReceivedMsg(String pusher, String message) {
                received.add(pusher + " " + message);
            }
        });
        client.initMiMessagePush(app, CommonPushManager.getInstance());
        client.onNotificationMessageArrived(app, new MiPushMessage("{\"businessType\":\"deviceManagement\"}", null));
        // The listener is reset so the singleton CommonPushManager does not keep this test's list.
        CommonPushManager.getInstance().setListener(null);
        assertEquals("[Xiaomi {\"businessType\":\"deviceManagement\"}]", received.toString());
    }
}
