/*
 * Runs a Wi-Fi setup flow as a single shared instance. It raises a hotspot, waits on a local
 * listener for a JSON payload, parses it into network details, closes the hotspot and joins that
 * network. It then sends a TCP check carrying the device serial to the phone's address. The work
 * runs on a dedicated HandlerThread, while every state code, including codes relayed from
 * ApConnection and LocalServerForAp through onResult, is posted to messageHandler and handed to
 * the registered IApStateListener. exitApConfigWifi cancels queued work and stops each component.
 */
package com.altemex.lib.connect.ap.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.altemex.lib.connect.ap.ApConstant;
import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.interf.IApStateListener;
import com.altemex.lib.connect.ap.interf.ICommuResult;
import com.altemex.lib.connect.ap.util.TcpCheck;
import com.altemex.lib.connect.ap.util.WifiStateMgr;
import com.altemex.lib.utils.LogMgr;
import com.altemex.lib.utils.SystemUitls;

/**
 * AP热点连接服务，
 *
 */
public class ReceivedServer implements ICommuResult, Handler.Callback
{
    private static final String TAG = "Wifi-Ap-" + ReceivedServer.class.getSimpleName();
    private static final int AP_CONNET_STATE = 1;
    /**
     * Only the first Context passed to getInstance is used; later calls return this instance
     * unchanged.
     */
    private static ReceivedServer receivedServer = null;
    private IApStateListener mIApStateListener = null;
    private ApConnection mApConnection = null;
    private LocalServerForAp mLocalServerForAp = null;
    private WifiStateMgr mWifiStateMgr = null;
    private TcpCheck tcpCheck = null;
    private UDPConfigWifiConnectState mUdpConfigWifiConnectState = null;
    private HandlerThread taskThread;
    private Handler taskHandler;
    private Handler messageHandler;

    /**
     * Must run on a thread with a Looper, because messageHandler is bound to the constructing
     * thread's Looper.
     */
    private ReceivedServer(Context context)
    {
        // 热点
        mApConnection = new ApConnection(context);
        mApConnection.setApResultListener(this);
        mWifiStateMgr = mApConnection.getWifiStateMgr();

        // socket通信
        mLocalServerForAp = new LocalServerForAp();
        mLocalServerForAp.setLocalServerStateListener(this);

        mUdpConfigWifiConnectState = new UDPConfigWifiConnectState(context);
        taskThread = new HandlerThread("ReceivedServer");
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper());
        // State callbacks therefore reach the listener on the thread that first called
        // getInstance, not on the task thread.
        messageHandler = new Handler(this);
        tcpCheck = new TcpCheck();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances, each with its own
     * HandlerThread.
     */
    public synchronized static ReceivedServer getInstance(Context context)
    {
        if (receivedServer == null) {
            receivedServer = new ReceivedServer(context);
        }
        return receivedServer;
    }

    /**
     * May be left null; handleMessage then drops state messages silently.
     */
    public void setApConfigWifiListner(IApStateListener mIApStateListener)
    {
        this.mIApStateListener = mIApStateListener;
    }

    public void enterApConnectWifi(final TranSportInfo info)
    {
        mLocalServerForAp.setTransportInfo(info);
        // Drops only tasks still queued; a run already in progress on taskThread keeps going.
        taskHandler.removeCallbacksAndMessages(null);
        sendStateMessage(700, ApConstant.apStateMsg.get(700));
        taskHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // Blocking call on taskThread; a null result covers hotspot failure, an empty
                // listener result and unparsable JSON alike.
                TranSportInfo info = startApConnectAndTransport();
                if (info == null)
                {
                    sendStateMessage(901, "received info is null");
                    return;
                }
                Log.d(TAG, "received info:" + info);
                boolean isConnectSuccess = startConnectWifi(info);
                if (isConnectSuccess)
                {
                    // The box id is filled in only after the Wi-Fi join succeeds.
                    info.setBoxId(SystemUitls.getSn());
                    // 发送TCP确认消息
                    boolean clientIsConenct = tcpCheck.sendCheckInfo(info.getPhoneIp(),
                            SystemUitls.getSn());
                    if (clientIsConenct)
                    {
                        sendStateMessage(718, ApConstant.apStateMsg.get(718));
                    } else
                    {
                        // When the phone does not confirm the TCP check, the sender is stopped
                        // before reporting failure.
                        tcpCheck.stopSendCheckInfo();
                        sendStateMessage(720, ApConstant.apStateMsg.get(720));
                    }
                } else
                {
                    sendStateMessage(710, "connect wifi:" + info.getSSID() + " fail");
                }
            }
        });
    }

    /**
     * arg2 is unused and fixed at -1. The text travels in obj, and delivery is asynchronous
     * through messageHandler's queue.
     */
    private void sendStateMessage(int state, String info)
    {
        Message msg = Message.obtain(messageHandler, AP_CONNET_STATE, state, -1, info);
        messageHandler.sendMessage(msg);
    }

    private TranSportInfo startApConnectAndTransport()
    {
        // Stays null unless the hotspot comes up and the listener returns non-empty text that Gson
        // can parse.
        TranSportInfo info = null;
        boolean isCreateApSuc = mApConnection.createApHotAppoint();
        if (isCreateApSuc)
        {
            String result = mLocalServerForAp.startLocalReceivedListener();
            if (TextUtils.isEmpty(result))
            {
                // An empty result tears down both the listener and the hotspot so the next attempt
                // starts from scratch.
                mLocalServerForAp.stopServerListener();
                mApConnection.closeApHotAppoint();
            } else
            {
                info = parseReceiverInfo(result);
            }
        } else
        {
            // If the hotspot could not be created, it is closed anyway and plain Wi-Fi is switched
            // back on.
            mApConnection.closeApHotAppoint();
            boolean isOpenSuccess = mWifiStateMgr.onlyOpenWifi();
            LogMgr.d(TAG, "===>>open wifi isOpenSuccess:" + isOpenSuccess);
        }
        return info;
    }

    /**
     * Safe to call at any point in the flow. It clears pending tasks and stops hotspot checking,
     * the hotspot, the listener, the TCP check sender and the Wi-Fi manager.
     */
    public void exitApConfigWifi()
    {
        taskHandler.removeCallbacksAndMessages(null);
        if (mApConnection != null)
        {
            mApConnection.stopCheckApCreateState();
            mApConnection.closeApHotAppoint();
        }
        if (mLocalServerForAp != null)
        {
            mLocalServerForAp.stopServerListener();
        }
        if (tcpCheck != null)
        {
            tcpCheck.stopSendCheckInfo();
        }
        if (mWifiStateMgr != null)
        {
            mWifiStateMgr.stopWifiStateMgr();
        }
    }

    /**
     * Returns true only if Wi-Fi turns on and connectWifi reports success. The hotspot is closed
     * first, and the network details come straight from the parsed payload.
     */
    private boolean startConnectWifi(final TranSportInfo info)
    {
        // 建立连接之前，先关闭APWifi连接
        mApConnection.closeApHotAppoint();
        boolean isOpenSuccess = mWifiStateMgr.OpenWifi();// 这里设置强制开启wifi；
        boolean connectWifi = false;
        if (isOpenSuccess)
        {
            connectWifi = mWifiStateMgr.connectWifi(info.getSSID(), info.getPassword(), info.getEncryptType());
            LogMgr.d(TAG, "===>>start conenct wifi isOk:" + connectWifi);
        } else
        {
            LogMgr.d(TAG, "startConnectWifi open wifi mode fail");
        }
        return connectWifi;
    }

    private boolean checkAassistantConnectState(TranSportInfo info)
    {
        return mUdpConfigWifiConnectState.checkAssistantChangeWifiSate(info);
    }

    /**
     * Receives states from ApConnection and LocalServerForAp; for state 710, Wi-Fi is closed
     * before the state is relayed.
     */
    @Override
    public void onResult(int state, String info)
    {
        LogMgr.d(TAG, "===>>onResult state:" + state + "<=>info:" + info);
        if (state == 710)
        {
            mWifiStateMgr.closeWifi();
        }
        sendStateMessage(state, info);
    }

    /**
     * Builds a fresh Gson on each call and returns null when the text is not valid JSON for
     * TranSportInfo.
     */
    private TranSportInfo parseReceiverInfo(String jsonString)
    {
        Gson gson = new Gson();
        TranSportInfo tranSportInfo = null;
        try
        {
            tranSportInfo = gson.fromJson(jsonString, TranSportInfo.class);
        } catch (JsonSyntaxException e)
        {
            // not JSON: null, which the caller reports as 901
            e.printStackTrace();
        }
        return tranSportInfo;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case AP_CONNET_STATE:
                if (mIApStateListener != null)
                {
                    // arg1 carries the state code and obj its message text, as packed by
                    // sendStateMessage.
                    mIApStateListener.apConfigWifiResult(msg.arg1, (String) msg.obj);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage afterwards.
        return false;
    }
}
