package com.altemex.athena.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.standin.Broker;
import com.altemex.standin.Robot;
import com.altemex.standin.StandIn;
import com.altemex.testutil.Await;
import com.altemex.testutil.FreshProcess;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;

/** The device nickname and location screen sends both to the robot and closes on its answer. */
@RunWith(RobolectricTestRunner.class)
public class ModifyNickNameTest {
    /**
     * The broker runs as a separate process and is destroyed in tearDown.
     */
    private Process broker;
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
        broker.destroy();
        System.clearProperty("altemex.mqtt.port");
    }

    @Test
    public void nameAndLocationReachTheRobotWhoseAnswerClosesTheScreen() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket closes at the end of the try
        // block, so the broker can bind the same port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Set before the channel opens so the connection uses this broker's port.
        System.setProperty("altemex.mqtt.port", String.valueOf(port));
        broker = Broker.start(port);
        standIn = StandIn.start(0);
        standIn.useAsProxy();
        FreshProcess.dropDataChannelManager();
        Robot robot = Robot.get();
        Await.until(robot::isListening, 10000);
        // Opened on the application context, so the channel does not depend on any one screen.
        DataChannelManager.getDataChannelManager(RuntimeEnvironment.getApplication()).openDataChannel(true);
        String clientId = Await.value(() -> {
            String id = MqttTransportChannel.mqttParam.getClientId();
            return id != null && Boolean.TRUE.equals(robot.phones.get(id)) ? id : null;
        }, 10000);

        Activity screen = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_nick_name)).setText("小白");
        ((EditText) screen.findViewById(R.id.edit_location)).setText("客厅");
        screen.findViewById(R.id.btn_modifi_ok).performClick();
        // The click only sends the report; the screen stays open until the robot answers.
        assertFalse(screen.isFinishing());

        // Scans everything the robot heard for a message from this client that carries the
        // modifyDeviceSummary command. Other messages lack a command or come from other clients.
        JsonObject report = Await.value(() -> {
            for (JsonObject m : robot.heard) {
                if (clientId.equals(m.get("clientId").getAsString()) && m.has("command")
                        && "modifyDeviceSummary".equals(m.get("command").getAsString())) {
                    return m;
                }
            }
            return null;
        }, 10000);
        // The nickname and location sit two parameter levels deep under data.dstService.
        JsonObject sent = report.getAsJsonObject("data").getAsJsonObject("dstService")
                .getAsJsonObject("parameter").getAsJsonObject("parameter");
        assertEquals("小白", sent.get("deviceNickName").getAsString());
        assertEquals("客厅", sent.get("environmentLocation").getAsString());
        Await.until(screen::isFinishing, 10000);

        // a screen left by its back arrow no longer listens to the channel
        DataChannelManager channel = DataChannelManager.getDataChannelManager(RuntimeEnvironment.getApplication());
        // The field holds the manager's own list, so the size read after destroy reflects any
        // removal.
        List<?> listeners = ReflectionHelpers.getField(channel, "channelMgrListeners");
        int before = listeners.size();
        ActivityController<ModifyNickNameActivity> left = Robolectric.buildActivity(ModifyNickNameActivity.class).setup();
        left.get().findViewById(R.id.ima_back).performClick();
        // After the back arrow and a full teardown, the listener count must be back to its value
        // before this screen was set up.
        left.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }
}
