/*
 * Opens a UDP sender and a receiver, then loops for up to 50 s. Each round broadcasts the robot's
 * boxId and current local address as JSON and reads whatever answers the receiver returns. The
 * method succeeds on the first answer with the same boxId and errorCode 810. Both sockets are
 * closed on every way out.
 */
package com.altemex.lib.connect.ap.server;

import android.content.Context;

import com.altemex.lib.connect.ap.bean.ConnectWifiStateInfo;
import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.util.AsyncUdpReceiver;
import com.altemex.lib.connect.ap.util.AsyncUdpSender;
import com.altemex.lib.connect.ap.util.WifiUtils;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The robot's half of the UDP check: announces boxId and boxIp on port 20000 every 500 ms until the
 * phone answers with 810 on port 10001, for up to 50 s.
 */
public class UDPConfigWifiConnectState {

    private Context mContext;

    public UDPConfigWifiConnectState(Context context) {
        mContext = context;
    }

    public boolean checkAssistantChangeWifiSate(TranSportInfo info) {
        AsyncUdpSender sender = null;
        AsyncUdpReceiver receiver = null;
        try {
            sender = new AsyncUdpSender(20000);
            receiver = new AsyncUdpReceiver(mContext, 10001);
            ConnectWifiStateInfo state = new ConnectWifiStateInfo();
            state.setBoxId(info.getBoxId());
            state.setBoxIp(WifiUtils.getLocalAddress(mContext));
            byte[] data = new Gson().toJson(state).getBytes();
            // The limited broadcast address lets any phone on the joined network hear the
            // announcement without knowing the robot's address.
            InetAddress broadcast = InetAddress.getByName("255.255.255.255");
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 50 * 1000) {
                sender.send(data, broadcast);
                List<ByteBuffer> list = new ArrayList<ByteBuffer>();
                int num = receiver.receiver(list);
                for (int i = 0; i < num; i++) {
                    ByteBuffer buffer = list.get(i);
                    // Only the bytes up to the buffer's position are decoded, using the platform
                    // default charset, the same one getBytes used for the data sent.
                    ConnectWifiStateInfo answer = new Gson().fromJson(
                            new String(buffer.array(), 0, buffer.position()), ConnectWifiStateInfo.class);
                    // Answers with another boxId or another code are skipped. A null boxId in info
                    // throws, and the catch turns that into false.
                    if (answer != null && info.getBoxId().equals(answer.getBoxId()) && answer.getErrorCode() == 810) {
                        return true;
                    }
                }
                // One announcement per 500 ms plus the time spent receiving, so at most about 100
                // rounds fit in 50 s.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sender != null) {
                sender.close();
            }
            if (receiver != null) {
                receiver.close();
            }
        }
        return false;
    }
}
