/*
 * Provides a one-shot signal between threads: doNotify sets a flag and wakes one waiter on the
 * shared monitor, and doWait blocks until it sees that flag.
 */
package com.altemex.lib.connect.ap.util;

import android.util.Log;

public class MonitorLock {

    protected Object mMonitorVar = new Object();
    protected boolean mIsSignal = false;

    public MonitorLock() {

    }

    public void doWait() {
        synchronized (mMonitorVar) {
            // Looping on the flag lets a notify sent before the wait still release it, and
            // clearing the flag afterwards makes each notify release one wait.
            while (mIsSignal == false) {
                try {
                    Log.i("MonitorLock", "MonitorLock enter wait");
                    mMonitorVar.wait();
                    Log.i("MonitorLock", "====>>MonitorLock exit wait");
                } catch (InterruptedException e) {
                    Log.i("MonitorLock", "MonitorLock catch InterruptedException.");
                }
            }
            mIsSignal = false;
        }

    }

	public void doWait(long timeout) throws InterruptedException {
		synchronized (mMonitorVar) {
			Log.i("MonitorLock", "MonitorLock enter wait"+" threadName:"+Thread.currentThread().getName());
			// Returns after the timeout or any notify without checking or clearing the flag.
			mMonitorVar.wait(timeout);
			Log.i("MonitorLock", "====>>MonitorLock exit wait");
		}
		
	}

    public void doNotify() {
        synchronized (mMonitorVar) {
            mIsSignal = true;
            Log.i("MonitorLock", "MonitorLock enter notify");
            mMonitorVar.notify();
            Log.i("MonitorLock", "====>>MonitorLock exit notify");
        }
    }
}
