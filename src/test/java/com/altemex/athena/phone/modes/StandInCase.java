package com.altemex.athena.phone.modes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.Passport;
import com.altemex.standin.StandIn;
import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** A signed-in user with a bound robot, against the stand-in server. */
public abstract class StandInCase {
    static final String UDID = "robot-udid-1";
    private static final String CELL = "13800001111";
    private StandIn standIn;

    @Before
    public void signIn() throws Exception {
        standIn = StandIn.start(0);
        standIn.useAsProxy();
        PassportClient.setSubSystemId(4);
        PassportClient client = new PassportClient();
        client.sendPhoneCode(CELL);
        client.regPassportByCell(CELL, Passport.sentCode(CELL), "secret1");
        SharedPerferenceUtil.setAccessToken(client.getAccessToken(client.loginByPassword(CELL, "secret1")));
        SharedPerferenceUtil.setDeviceUdid(UDID);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper until the condition holds (requests may start on worker threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets OkGo's calls finish and their callbacks run on the main looper. */
    static void settle() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
    }
}
