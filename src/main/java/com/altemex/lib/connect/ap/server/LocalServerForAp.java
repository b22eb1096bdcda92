package com.altemex.lib.connect.ap.server;

import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.interf.ICommuResult;
import com.altemex.lib.utils.LogMgr;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The robot's end of the hotspot exchange on port 9099: reads one frame (int32 big-endian length,
 * then UTF-8 JSON), answers with the frame of its own TranSportInfo and returns what it read.
 */
public class LocalServerForAp {

    private static final String TAG = "Wifi-Ap-LocalServerForAp";
    private static final int PORT = 9099;
    private ServerSocket mServerSocket;
    private TranSportInfo mTransportInfo;
    private ICommuResult mListener;

    public void setLocalServerStateListener(ICommuResult listener) {
        mListener = listener;
    }

    public void setTransportInfo(TranSportInfo info) {
        mTransportInfo = info;
    }

    /**
     * Blocks until a phone has sent its frame; null when the server fails or is stopped.
     */
    public String startLocalReceivedListener() {
        try {
            // Each call opens a new server socket. The finally block closes it after one exchange,
            // so the port is free for the next call.
            mServerSocket = new ServerSocket(PORT);
            // accept blocks with no timeout. Calling stopServerListener from another thread closes
            // the socket, so accept throws and the method returns null.
            Socket socket = mServerSocket.accept();
            try {
                // The read timeout keeps a phone that connects but sends nothing from holding this
                // thread.
                socket.setSoTimeout(10 * 1000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The length prefix is used as sent. A negative value throws, and the result is
                // null.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                String received = new String(data, "UTF-8");
                // If no info was set, Gson writes the text null, and that reply is still framed
                // and sent.
                byte[] reply = new Gson().toJson(mTransportInfo).getBytes("UTF-8");
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
                return received;
            } finally {
                socket.close();
                stopServerListener();
            }
        } catch (Exception e) {
            LogMgr.e(TAG, "received listener fail: " + e);
            return null;
        }
    }

    public void stopServerListener() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
