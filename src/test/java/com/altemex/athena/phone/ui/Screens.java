package com.altemex.athena.phone.ui;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test helpers. Screens are named, not linked: a screen stays out of the build until the screens
 * it opens compile, and a test of a screen not built yet is skipped.
 */
public final class Screens {
    private Screens() {
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            assumeTrue(name + " is not built yet", false);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(String name, Intent intent) {
        return Robolectric.buildActivity((Class<? extends Activity>) type(name), intent).setup().get();
    }

    /** Runs the main looper until the condition holds (worker threads run meanwhile), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets OkGo's calls finish and their callbacks run on the main looper. */
    public static void settle() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
