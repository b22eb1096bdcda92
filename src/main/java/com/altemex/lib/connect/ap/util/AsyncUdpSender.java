/*
 * Sends byte arrays as single UDP datagrams from one bound local port to the same port number on a
 * chosen host, which may be a broadcast address since broadcast is enabled. Failures of send or
 * close are printed and swallowed, so callers never get an exception from them.
 */
package com.altemex.lib.connect.ap.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Sends datagrams from a port to the same port of another host.
 */
public class AsyncUdpSender {

    private int mPort;
    private DatagramChannel channel;

    public AsyncUdpSender(int port) throws java.io.IOException {
        mPort = port;
        channel = DatagramChannel.open();
        channel.socket().setReuseAddress(true);
        channel.socket().setBroadcast(true);
        channel.bind(new InetSocketAddress(port));
    }

    public boolean isClosed() {
        return !channel.isOpen();
    }

    public void send(byte[] data, InetAddress to) {
        try {
            channel.send(ByteBuffer.wrap(data), new InetSocketAddress(to, mPort));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
