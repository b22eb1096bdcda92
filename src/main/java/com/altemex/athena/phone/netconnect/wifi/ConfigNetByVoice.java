/*
 * Waits a bounded time for one given client to announce itself over TCP, then reports to a
 * PhoneConnectListener. configNetworkByVoice starts a TcpAndUdpClient listener and a one-shot
 * Timer. Whichever comes first, a matching announcement or the timeout, calls
 * stopConfigNetworkByVoice to tear both down and then reports the shared host list.
 */
package com.altemex.athena.phone.netconnect.wifi;

import android.text.TextUtils;

import com.altemex.athena.phone.netconnect.PhoneConnectManager;
import com.altemex.athena.phone.netconnect.config.HostInfo;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigNetByVoice {

    private static final String TAG = "ConfigNetByVoice";
    private Timer mSendUDPTask;
    private TcpAndUdpClient mUDPBroadcast;

    public void configNetworkByVoice(final String clientId, long durationMs,
                                     final PhoneConnectManager.PhoneConnectListener lis) {
        // Ends any earlier run first, so each instance holds one listener and one timer at a time.
        stopConfigNetworkByVoice();
        final ArrayList<HostInfo> hostList = new ArrayList<HostInfo>();
        mUDPBroadcast = new TcpAndUdpClient();
        mUDPBroadcast.setTcpReceiveListener(new TcpAndUdpClient.TcpReceiveListener() {

            @Override
            public void onReceiveMessage(HostInfo hostInfo) {
                LogMgr.e(TAG, clientId + " onReceiveMessage : " + hostInfo);
                // Only an announcement whose client name equals clientId ends the wait; any other
                // is ignored and the timer keeps running.
                if (!TextUtils.isEmpty(hostInfo.getClentName()) && hostInfo.getClentName().equals(clientId)) {
                    stopConfigNetworkByVoice();
                    if (lis != null) {
                        hostList.add(hostInfo);
                        lis.receiveHostInfo(hostList);
                    }
                }
            }

            @Override
            public void onErrorMessage(String log) {
                // An error stops the run without calling the listener.
                stopConfigNetworkByVoice();
            }
        });
        mUDPBroadcast.startTcpSocketServer();

        // Scheduled even when startTcpSocketServer found no network and already stopped the run,
        // so the listener then receives the empty list after durationMs.
        mSendUDPTask = new Timer();
        mSendUDPTask.schedule(new TimerTask() {
            @Override
            public void run() {
                stopConfigNetworkByVoice();
                if (lis != null) {
                    lis.receiveHostInfo(hostList);
                }
            }
        }, durationMs);

    }

    /**
     * Synchronized because the caller, the TCP receive thread and the Timer thread can all reach
     * it; clearing the listener before stopping drops any later announcement.
     */
    public synchronized void stopConfigNetworkByVoice() {
        stopSendUDPTask();
        if (mUDPBroadcast != null) {
            mUDPBroadcast.setTcpReceiveListener(null);
            mUDPBroadcast.stopTcpSocketServer();
            mUDPBroadcast = null;
        }
    }

    private void stopSendUDPTask() {
        if (mSendUDPTask != null) {
            mSendUDPTask.cancel();
            mSendUDPTask = null;
        }
    }

}
