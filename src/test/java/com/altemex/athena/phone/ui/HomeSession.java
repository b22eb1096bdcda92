package com.altemex.athena.phone.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.HomeDevices;
import com.altemex.standin.Passport;
import com.altemex.standin.StandIn;
import com.google.gson.JsonObject;

/**
 * A new user signed in through the app's passport client on the stand-ins, optionally with a robot
 * bound as the home tab leaves the app (udid stored, connect flag set).
 */
final class HomeSession {
    /**
     * Shared by every session in the JVM; signIn starts it on first use and end() stops it and
     * clears it.
     */
    private static StandIn standIn;
    /**
     * Counts sign-ins in this JVM so each session gets a different cell number.
     */
    private static int users;
    final String account;
    final String udid;

    private HomeSession(String account, String udid) {
        this.account = account;
        this.udid = udid;
    }

    /**
     * Registers a new account on each call and stores its token, udid, tdid and connect flag in
     * SharedPerferenceUtil, overwriting any earlier session's values.
     */
    static HomeSession signIn(boolean withRobot) throws Exception {
        if (standIn == null) {
            standIn = StandIn.start(0);
        }
        standIn.useAsProxy();
        // A 7-character prefix, the counter padded to 4 digits and one digit from the clock; the
        // third sign-in yields the prefix, then 0003, then that digit.
        String cell = "1380000" + String.format("%04d", ++users) + System.nanoTime() % 10;
        PassportClient.setSubSystemId(4);
        PassportClient client = new PassportClient();
        client.sendPhoneCode(cell);
        // Passport.sentCode reads the code that sendPhoneCode just issued, so these two calls must
        // stay in this order.
        client.regPassportByCell(cell, Passport.sentCode(cell), "secret1");
        SharedPerferenceUtil.setAccessToken(client.getAccessToken(client.loginByPassword(cell, "secret1")));
        String udid = withRobot ? "robot-" + cell : null;
        if (withRobot) {
            HomeDevices.bind(cell, udid);
        }
        // Without a robot, the udid and tdid are stored as null and the connect flag as false.
        SharedPerferenceUtil.setDeviceUdid(udid);
        SharedPerferenceUtil.setDeviceTdid(udid);
        SharedPerferenceUtil.setDeviceConnectStatus(withRobot);
        return new HomeSession(cell, udid);
    }

    /** Stops the stand-in started by signIn. */
    static void end() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    JsonObject robot() {
        return HomeDevices.robotOf(udid);
    }

    /** The class name of the next activity the given one started. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started; otherwise the name relative to the app package, such as
        // ".ui.CollectActivity".
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
