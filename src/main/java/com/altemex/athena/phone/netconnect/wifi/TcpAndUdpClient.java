/*
 * Finds peer devices on the local network in two ways: a TCP server that reads one text record per
 * connection, and a UDP side that repeatedly sends this device's IPv4 address to a multicast group
 * and the broadcast address while listening on that same multicast port. Both receive paths end in
 * the synchronized receiveMsg overloads, which parse the payload as HostInfo JSON or fall back to
 * a bare name, skip sender addresses already seen in mReceiveHostIP, and pass new hosts to the
 * single TcpReceiveListener. Setting the listener before starting lets the no-network error reach
 * it; the stop methods clear the seen-address list so a later start reports hosts again.
 */
package com.altemex.athena.phone.netconnect.wifi;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.altemex.athena.phone.netconnect.config.Global;
import com.altemex.athena.phone.netconnect.config.HostInfo;
import com.altemex.vui.util.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

public class TcpAndUdpClient {

    private final String LOG_TAG = WifiHotManager.TAG_AP + "TcpAndUdpClient";
    /**
     * Only seeds the broadcast packet; BroadCastUdpThread replaces it with the address bytes
     * through setData, so its 40 bytes do not limit the payload.
     */
    private byte[] mBuffer = new byte[MAX_DATA_PACKET_LENGTH];
    private BroadCastUdpThread mBroadCastUdpThread;
    private UdpReceiveThread mUdpReceiveThread;
    private TcpReceiveThread mTcpReceiveThread;
    private  final static int MAX_DATA_PACKET_LENGTH = 40;
    /**
     * Sender addresses already reported, shared by the TCP and UDP paths, so a host seen once on
     * either path is not reported again until a stop method clears the list.
     */
    private ArrayList<String> mReceiveHostIP = new ArrayList<String>();
    private TcpReceiveListener mTcpReceiveListener;

    /**
     * Created lazily in fromJson, which runs only inside the synchronized receiveMsg methods.
     */
    private Gson mGson;

    public void setTcpReceiveListener(TcpReceiveListener tcpReceiveListener) {
        mTcpReceiveListener = tcpReceiveListener;
    }

    /**
     * Needs a non-loopback IPv4 address; without one the error callback runs on the calling thread
     * and no thread starts. isRunning stays true until stopTcpReceiver is called, so a new thread
     * replaces the old one here only after an explicit stop.
     */
    public void startTcpSocketServer() {
        String localIPAddress = getLocalIPAddress();
        LogMgr.e(LOG_TAG, "startTcpSocketServer address=" + localIPAddress);
        if (TextUtils.isEmpty(localIPAddress)) {
            if (mTcpReceiveListener != null) {
                mTcpReceiveListener.onErrorMessage("there is no network");
            }
        } else {
            if (mTcpReceiveThread == null || !mTcpReceiveThread.isRunning()) {
                mTcpReceiveThread = new TcpReceiveThread();
                mTcpReceiveThread.start();
            }
        }
    }

    public void stopTcpSocketServer() {
        LogMgr.e(LOG_TAG, "stopTcpSocketServer");
        // Closing the server socket unblocks accept, which ends the receive thread.
        if (mTcpReceiveThread != null) {
            mTcpReceiveThread.stopTcpReceiver();
            mTcpReceiveThread = null;
        }
        mReceiveHostIP.clear();
    }

    /*
     * udp广播本机IP地址，并监听udp消息
     */
    public void startSendUDPBoradcast() {
        // Besides the UDP threads this also stops the TCP receive thread, so starting the
        // broadcast after startTcpSocketServer shuts that TCP listener down.
        stopSendUDPBroadcast();
        String localIPAddress = getLocalIPAddress();
        if (TextUtils.isEmpty(localIPAddress)) {
            if (mTcpReceiveListener != null) {
                mTcpReceiveListener.onErrorMessage("there is no network");
            }
        } else {
            // The dotted IPv4 address string itself is the datagram payload.
            mBroadCastUdpThread = new BroadCastUdpThread(localIPAddress);
            mBroadCastUdpThread.start();

            mUdpReceiveThread = new UdpReceiveThread();
            mUdpReceiveThread.start();
        }
    }


    /**
     * 停止广播
     */
    public void stopSendUDPBroadcast() {
        if (mBroadCastUdpThread != null) {
            mBroadCastUdpThread.stopBroadcast();
            mBroadCastUdpThread = null;
        }

        if (mTcpReceiveThread != null) {
            mTcpReceiveThread.stopTcpReceiver();
            mTcpReceiveThread = null;
        }

        if (mUdpReceiveThread != null) {
            mUdpReceiveThread.stopUdpReceive();
        }
        mReceiveHostIP.clear();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or the interface lookup throws.
     */
    private String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogMgr.e(LOG_TAG, "exception when getLocalIPAddress", ex);
        }
        return null;
    }

    /**
     * Sends the local address again and again until stopBroadcast clears the loop flag.
     */
    private class BroadCastUdpThread extends Thread {
        private String mDataString;

        private MulticastSocket mUdpSocket;
        private boolean mIsLoop;

        public BroadCastUdpThread(String dataString) {
            mDataString = dataString;
            mIsLoop = true;
        }

        public void run() {

            InetAddress groupAddr;
            InetAddress broadcastAddr;
            DatagramPacket dataPacket;
            try {
                try {
                    LogMgr.d(LOG_TAG, "create DatagramPacket");
                    // Targets the all-hosts multicast group and the limited broadcast address, so
                    // receivers that joined the group or only listen for broadcasts both get it.
                    groupAddr = InetAddress.getByName("224.0.0.1");
                    broadcastAddr = InetAddress.getByName("255.255.255.255");
                    // Binds the same port the UDP receiver uses; MulticastSocket enables address
                    // reuse, so both sockets can bind it at once.
                    mUdpSocket = new MulticastSocket(Global.UDP_SERVER_PORT);
                    mUdpSocket.joinGroup(groupAddr);
                    dataPacket = new DatagramPacket(mBuffer, MAX_DATA_PACKET_LENGTH);
                    byte[] bytes = mDataString.getBytes();
                    dataPacket.setData(bytes);
                    dataPacket.setLength(bytes.length);
                    dataPacket.setPort(Global.UDP_SERVER_PORT);

                    // Each round sends the packet twice to the group and twice to broadcast, then
                    // sleeps 300 ms, which comes to roughly 13 datagrams a second.
                    while (mIsLoop) {
                        try {
                            if (mUdpSocket != null && !mUdpSocket.isClosed()) {
                                dataPacket.setAddress(groupAddr);
                                mUdpSocket.send(dataPacket);
                                mUdpSocket.send(dataPacket);

                                dataPacket.setAddress(broadcastAddr);
                                mUdpSocket.send(dataPacket);
                                mUdpSocket.send(dataPacket);
                                Thread.sleep(300);
                            }
                        } catch (Exception e) {
                            // Send failures, and an interrupt during sleep, are only logged, so
                            // the loop goes on until mIsLoop is false.
                            LogMgr.e(LOG_TAG, "exception when send udp", e);
                        }
                    }
                } catch (Exception e) {
                    LogMgr.e(LOG_TAG, "exception when create udpsocket", e);
                }
            } finally {
                // Releases the socket however the loop ended, including when creating the socket
                // or joining the group failed.
                if (mUdpSocket != null) {
                    mUdpSocket.close();
                    mUdpSocket = null;
                }
            }
        }

        public void stopBroadcast() {
            // The flag is cleared before the socket is closed, so a send that fails on the closed
            // socket is followed by the loop exiting.
            mIsLoop = false;
            if (mUdpSocket != null) {
                mUdpSocket.close();
                LogMgr.d(LOG_TAG, "stopBroadcast");
                mUdpSocket = null;
            }
        }
    }

    /**
     * Listens on the multicast port and turns each datagram into a receiveMsg call keyed by the
     * sender address.
     */
    private class UdpReceiveThread extends Thread {
        MulticastSocket mUdpSocket = null;
        DatagramPacket mUdpPacket = null;
        boolean mIsLoop = true;
        InetAddress mGroup;

        public UdpReceiveThread() {
            try {
                // If the group cannot be resolved, mGroup stays null and joinGroup and leaveGroup
                // do nothing, so only datagrams sent straight to this host or by broadcast arrive.
                mGroup = InetAddress.getByName("224.0.0.1");
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            // Datagrams longer than 256 bytes are cut to 256.
            byte[] buffer = new byte[256];
            try {
                mUdpSocket = new MulticastSocket(Global.UDP_SERVER_PORT);
                joinGroup();
                mUdpPacket = new DatagramPacket(buffer, buffer.length);
                for (; mIsLoop; ) {
                    try {
                        // A failed receive, including the one caused by stopUdpReceive closing the
                        // socket, leaves the previous datagram in mUdpPacket; the code below
                        // handles it again, and the seen-address check in receiveMsg drops it.
                        mUdpSocket.receive(mUdpPacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 发送方地址取自收到的数据包
                    if (mUdpPacket.getAddress() == null)
                        continue;

                    // The whole payload is decoded with the platform default charset.
                    String hostname = new String(mUdpPacket.getData(), 0, mUdpPacket.getLength());
                    receiveMsg(hostname, mUdpPacket.getAddress().getHostAddress());
                    LogMgr.i(LOG_TAG, "udp: " + hostname + " : " + mUdpPacket.getAddress().getHostAddress());
                }
                // Reached only when the loop ends through the flag; an exception from socket
                // creation skips this cleanup.
                if (mUdpSocket != null) {
                    leaveGroup();
                    mUdpSocket.close();
                    mUdpSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stopUdpReceive() {
            mIsLoop = false;
            // Closing the socket unblocks a pending receive so the loop can see the cleared flag.
            if (mUdpSocket != null) {
                mUdpSocket.close();
            }
        }


        private void joinGroup() {
            try {
                if (mGroup != null) {
                    mUdpSocket.joinGroup(mGroup);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void leaveGroup() {
            try {
                if (mGroup != null) {
                    mUdpSocket.leaveGroup(mGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves one connection at a time on UDP_CLIENT_PORT and reads each connection to its end
     * before accepting the next.
     */
    private class TcpReceiveThread extends Thread {
        private Socket socket = null;
        private ServerSocket ss = null;
        private BufferedReader in = null;
        private boolean mIsLoop = true;

        public TcpReceiveThread() {

        }

        public void run() {
            try {
                LogMgr.d(LOG_TAG, "TcpReceive start");
                ss = new ServerSocket(Global.UDP_CLIENT_PORT);
                // accept waits at most 300 * 1000 ms = 5 minutes; on timeout the exception leaves
                // the loop through the outer catch and the thread ends while isRunning still
                // returns true.
                ss.setSoTimeout(300 * 1000);
                while (mIsLoop) {
                    socket = ss.accept();
                    socket.setKeepAlive(true);
                    LogMgr.d(LOG_TAG, "TcpReceive receive message");
                    if (socket != null && socket.isConnected()) {
                        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        String temp = null;
                        StringBuilder sb = new StringBuilder();
                        // Reads until the peer closes its side; line breaks are dropped, so a
                        // record sent over several lines is joined into one string.
                        do {
                            temp = in.readLine();
                            if (temp != null) {
                                sb.append(temp);
                            } else {
                                break;
                            }
                        } while (true);

                        InetAddress inetAddress = socket.getInetAddress();
                        if (inetAddress != null) {
                            String clientAddress = inetAddress.getHostAddress();
                            String hostname = null;
                            String clentName = null;
                            String udid = null;
                            String content = sb.toString().trim();

                            String appKey = "";
                            // 字段以单元分隔符(0x1F)分隔：设备名、客户端id、udid、appKey
                            char separatorChar = 31;
                            String separetor = String.valueOf(separatorChar);
                            // Fields are split on char 31; exactly four parts are needed,
                            // otherwise the name, client id and udid stay null and appKey stays
                            // empty. For example, "Phone␟c1␟u1␟k1" gives hostname Phone, clentName
                            // c1, udid u1 and appKey k1, while an empty last field makes split
                            // drop it and yields three parts.
                            String[] strs = content.split(separetor);
                            if (strs.length == 4) {
                                hostname = strs[0];
                                clentName = strs[1];
                                udid = strs[2];
                                appKey = strs[3];
                            }
                            // With a malformed record hostname is null, so receiveMsg records the
                            // address but skips the listener.
                            receiveMsg(hostname, clentName, clientAddress, udid, appKey);
                            LogMgr.i(LOG_TAG, "tcp: " + hostname + " : " + clientAddress + "  deviceid:" + clentName + "  udid=" + udid);
                            // Closing the reader also closes the accepted socket.
                            in.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, the accept timeout and the close done by stopTcpReceiver included,
                // ends the thread.
                LogMgr.e(LOG_TAG, "exception when receive host ip", e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }

                    if (ss != null) {
                        ss.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopTcpReceiver() {
            // Closing the server socket makes a blocked accept throw, which is how run leaves its
            // loop.
            mIsLoop = false;
            try {
                if (ss != null) {
                    ss.close();
                    ss = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public boolean isRunning() {
            return mIsLoop;
        }
    }

    /**
     * Callbacks run on whichever thread found the event: the TCP or UDP receive thread, or the
     * caller of a start method for the no-network error.
     */
    public interface TcpReceiveListener {
        void onReceiveMessage(HostInfo rcvMsg);

        void onErrorMessage(String errorMsg);
    }

    /**
     * Handles UDP datagrams; the sender address is recorded before the name check, so a datagram
     * with an empty payload still blocks that address from being reported later.
     */
    private synchronized void receiveMsg(String hostname, String hostAddress) {
        HostInfo hostInfo = fromJson(hostname);


        if (!mReceiveHostIP.contains(hostAddress)) {
            mReceiveHostIP.add(hostAddress);
            // A payload that is not HostInfo JSON is treated as a bare device name.
            if (hostInfo == null) {
                hostInfo = new HostInfo();
                hostInfo.setHostName(hostname);
            }
            hostInfo.setHostAddress(hostAddress);
            LogMgr.d(LOG_TAG, "host name : " + hostname + "host address : " + hostAddress + "  mTcpReceiveListener="
                    + mTcpReceiveListener);

            if(!TextUtils.isEmpty(hostname)) {
                if (mTcpReceiveListener != null) {
                    // Called while this object's lock is held, so a listener that calls back into
                    // a receiveMsg path waits until it returns.
                    mTcpReceiveListener.onReceiveMessage(hostInfo);
                }
            }

        }
    }

    /**
     * Handles TCP records; the udid, client name, address and appKey from the record overwrite any
     * values parsed from JSON in hostname.
     */
    private synchronized void receiveMsg(String hostname, String clientName, String hostAddress,
                                         String udid, String appKey) {
        HostInfo hostInfo = fromJson(hostname);
        if (!mReceiveHostIP.contains(hostAddress)) {
            mReceiveHostIP.add(hostAddress);
            if (hostInfo == null) {
                hostInfo = new HostInfo();
                hostInfo.setHostName(hostname);
            }
            hostInfo.setUdid(udid);
            hostInfo.setClentName(clientName);
            hostInfo.setHostAddress(hostAddress);
            hostInfo.setAppKey(appKey);
            LogMgr.d(LOG_TAG, "host name : " + hostname + "  udid: " + udid
                    + "  clendId : " + clientName + " host address : " + hostAddress + ",appKey:" + appKey);

            if(!TextUtils.isEmpty(hostname)) {
                if (mTcpReceiveListener != null) {
                    mTcpReceiveListener.onReceiveMessage(hostInfo);
                }
            }
        }
    }

    /**
     * Parses the text as HostInfo JSON, creating the Gson instance on first use.
     */
    private HostInfo fromJson(String json) {
        if (mGson == null) {
            mGson = new Gson();
        }
        HostInfo hostInfo = null;
        try {
            hostInfo = mGson.fromJson(json, HostInfo.class);
        } catch (Exception e) {
            // 非json内容时返回null，由调用方按设备名处理
        }
        return hostInfo;
    }

}
