package com.altemex.lib.connect.ap.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.List;

/**
 * Non-blocking UDP reception on a port, broadcasts included (a multicast lock keeps the Wi-Fi
 * chip passing them on). Each datagram is handed out unflipped: its payload is array()[0, position).
 */
public class AsyncUdpReceiver {

    private DatagramChannel channel;
    private WifiManager.MulticastLock lock;

    public AsyncUdpReceiver(Context context, int port) throws java.io.IOException {
        // The lock is taken before the socket opens and stays held until close(), so broadcasts
        // keep arriving for the receiver's whole life.
        lock = WifiUtils.getWifiManager(context).createMulticastLock("AsyncUdpReceiver");
        lock.acquire();
        channel = DatagramChannel.open();
        // Address reuse lets another socket bind the same port as well, such as an AsyncUdpSender
        // on this port.
        channel.socket().setReuseAddress(true);
        channel.socket().setBroadcast(true);
        channel.bind(new InetSocketAddress(port));
        // Non-blocking, so receive() returns null once nothing waits, which is what ends the loop
        // in receiver().
        channel.configureBlocking(false);
    }

    public boolean isClosed() {
        return !channel.isOpen();
    }

    /**
     * Appends each datagram waiting now and returns how many it added.
     */
    public int receiver(List<ByteBuffer> out) {
        int count = 0;
        try {
            while (true) {
                // A datagram longer than 1024 bytes is cut to its first 1024; the rest is dropped
                // by the channel.
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                if (channel.receive(buffer) == null) {
                    break;
                }
                out.add(buffer);
                count++;
            }
        } catch (Exception e) {
            // Datagrams added before the failure stay in out and are counted in the return value.
            e.printStackTrace();
        }
        return count;
    }

    public void close() {
        try {
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check makes a second close() skip the release instead of releasing a lock no longer
        // held.
        if (lock.isHeld()) {
            lock.release();
        }
    }
}
