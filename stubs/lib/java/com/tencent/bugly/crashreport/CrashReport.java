/*
 * Stand-in for the Bugly crash-report service (com.tencent.bugly.crashreport): its real SDK runs
 * under Robolectric but uploads to its public servers, which no run may reach. This one keeps the
 * one call the app makes: after initCrashReport, an uncaught exception is logged with the app id
 * and then handed on to the handler that was there before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean initialised;

    public static synchronized void initCrashReport(Context context, final String appId, boolean isDebug) {
        if (initialised) {
            return;
        }
        initialised = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "crash in " + thread.getName() + " (app " + appId + ")", e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        if (isDebug) {
            Log.d(TAG, "crash reports of " + context.getPackageName() + " go to the log");
        }
    }
}
