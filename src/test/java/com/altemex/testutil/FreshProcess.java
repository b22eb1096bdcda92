package com.altemex.testutil;

import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.message.netmodule.NetChangeReceiver;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's process-wide singletons outlive a test's application when the tests share a JVM. This
 * gives a test what a fresh process has.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    /**
     * Drops the DataChannelManager an earlier test left (holding its application, listening to the
     * network): the next getDataChannelManager makes one for this test's application, and the
     * network receiver registers again with it.
     */
    public static void dropDataChannelManager() {
        DataChannelManager old = ReflectionHelpers.getStaticField(DataChannelManager.class, "dataChannelManager");
        if (old != null) {
            // The old manager stops hearing network changes, or it would keep reacting for the
            // earlier application.
            NetChangeReceiver.getInstance().removeStateListener(old, false);
        }
        ReflectionHelpers.setStaticField(DataChannelManager.class, "dataChannelManager", null);
        // With the flag left true, the receiver would not register again for the new manager.
        ReflectionHelpers.setField(NetChangeReceiver.getInstance(), "isRegistedReveiver", false);
    }
}
