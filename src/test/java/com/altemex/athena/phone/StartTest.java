package com.altemex.athena.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.altemex.athena.phone.ui.SplashActivity;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.lib.push.mqtt.MqttTransportChannel;
import com.altemex.lib.push.mqtt.ParamConfig;
import com.altemex.standin.Robot;
import com.altemex.standin.StandIn;
import com.altemex.testutil.Await;
import com.altemex.testutil.FreshProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's start: the application as the manifest names it, then the launcher's three routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndPicksTheServerFromTheStoredFlags() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(MyApplication.getContext());
        assertTrue(LitePal.getDatabase().isOpen());
        // With the default stored flags, startup picks the outer server.
        assertEquals(ParamConfig.VERSION_OUTER, ParamConfig.getVersionType());

        // Re-running onCreate re-reads the flags: outer net off with user debug on gives
        // pre-release, and debug off then gives inner.
        SharedPerferenceUtil.setOutNet(false);
        SharedPerferenceUtil.setUserDebugMode(true);
        app.onCreate();
        assertEquals(ParamConfig.VERSION_PRE_RELEASE, ParamConfig.getVersionType());
        SharedPerferenceUtil.setUserDebugMode(false);
        app.onCreate();
        assertEquals(ParamConfig.VERSION_INNER, ParamConfig.getVersionType());
        // Puts the outer-net flag back to its default.
        SharedPerferenceUtil.setOutNet(true);
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the splash.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity splash = launch();
        assertEquals(context.getString(R.string.please_connect_net), ShadowToast.getTextOfLatestToast());
        // The toast shows at once, but the close comes only after the delay, and no next screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutStoredTokenTheSplashGoesToLogin() {
        // A null flush token counts as no stored login.
        SharedPerferenceUtil.setFlushToken(null);
        assertEquals("com.altemex.athena.phone.ui.LoginActivity", routeOf(launch()));
    }

    @Test
    public void withStoredTokenTheSplashGoesHome() {
        SharedPerferenceUtil.setFlushToken("flush");
        assertEquals("com.altemex.athena.phone.ui.HomePageActivity", routeOf(launch()));
    }

    @Test
    public void withStoredTokenAndAConnectedRobotTheSplashOpensTheDataChannelAndGoesHome() throws Exception {
        StandIn standIn = StandIn.start(0);
        try {
            standIn.useAsProxy();
            Robot robot = Robot.get();
            // The robot must listen before the channel opens, or it misses the phone's online
            // message.
            Await.until(robot::isListening);
            // The same reset DataChannelTest.setUp runs before it fetches a manager.
            FreshProcess.dropDataChannelManager();
            SharedPerferenceUtil.setFlushToken("flush");
            // With the device marked connected the splash also opens the data channel; the wait
            // below checks that the robot sees this phone's client id online.
            SharedPerferenceUtil.setDeviceConnectStatus(true);
            assertEquals("com.altemex.athena.phone.ui.HomePageActivity", routeOf(launch()));
            // the robot hears this phone come online on the channel the splash opened
            Await.until(() -> MqttTransportChannel.mqttParam != null && Boolean.TRUE.equals(
                    robot.phones.get(String.valueOf(MqttTransportChannel.mqttParam.getClientId()))));
        } finally {
            standIn.stop();
        }
    }

    /**
     * Routing must be delayed: nothing is started at once, and after 1.5 s of looper time the
     * splash is finishing and the class name of the first activity it started is returned.
     */
    private static String routeOf(Activity splash) {
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** The manifest's launcher activity. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails fast if the manifest's launcher is not SplashActivity, since the activity is then
        // built from that class directly.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }
}
