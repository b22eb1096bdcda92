package com.altemex.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import okhttp3.Dispatcher;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The tests' one wait: worker threads (HTTP, MQTT) run while the main looper is run. */
public final class Await {
    private Await() {
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not of the looper's clock.
        until(condition, 10000);
    }

    public static void until(BooleanSupplier condition, long ms) {
        // Boolean.TRUE only marks "done", since the loop stops on the first non-null value.
        value(() -> condition.getAsBoolean() ? Boolean.TRUE : null, ms);
    }

    /**
     * Runs the main looper (its clock too, 10 ms a round, for the screens' short delays) until the
     * value is there, at most ms; the value.
     */
    public static <T> T value(Supplier<T> value, long ms) {
        return value(value, ms, true);
    }

    /** Waits for the condition without running the main looper: what is queued there stays queued. */
    public static void aside(BooleanSupplier condition, long ms) {
        value(() -> condition.getAsBoolean() ? Boolean.TRUE : null, ms, false);
    }

    private static <T> T value(Supplier<T> value, long ms, boolean looper) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            if (looper) {
                // Each round moves the looper's clock 10 ms, while real time moves about 20 ms
                // plus the work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            T v = value.get();
            if (v != null) {
                return v;
            }
            // The value is checked once more before timing out, so a zero ms still gets one try.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets OkGo's calls finish and their callbacks run on the main looper. */
    public static void settle() {
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Callbacks are posted to the main looper when a call ends, so the looper is drained after
        // the dispatcher is empty.
        until(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
