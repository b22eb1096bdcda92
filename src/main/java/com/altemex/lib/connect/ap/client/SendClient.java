/*
 * Drives a phone through provisioning a device over Wi-Fi, as a single shared instance. On a
 * private worker thread it finds and joins the device's fixed-name hotspot, sends it the Wi-Fi
 * details as a length-prefixed JSON message over TCP, rejoins the phone's original network and
 * then waits for the device to confirm over TCP. Each step reports a state code, with a localized
 * text or a payload, through a Handler on the thread that created the instance, which hands it to
 * the registered IApSendListener. The volatile stop flag is the shared control: stopConfigWifi
 * sets it and every polling loop in this class checks it on each pass.
 */
package com.altemex.lib.connect.ap.client;

import static com.altemex.lib.connect.ap.interf.IApSendListener.*;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.altemex.lib.connect.R;
import com.altemex.lib.connect.ap.bean.ApSearchInfo;
import com.altemex.lib.connect.ap.bean.ConnectWifiStateInfo;
import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.interf.IApSendListener;
import com.altemex.lib.connect.ap.util.AsyncUdpReceiver;
import com.altemex.lib.connect.ap.util.AsyncUdpSender;
import com.altemex.lib.connect.ap.util.TcpCheck;
import com.altemex.lib.connect.ap.util.WifiSecurity;
import com.altemex.lib.connect.ap.util.WifiStateMgr;
import com.altemex.lib.connect.ap.util.WifiUtils;
import com.altemex.lib.utils.LogMgr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendClient implements Handler.Callback {
    private Context context;
    private IApSendListener apSendListener;

    private WifiStateMgr wifiStateMgr;
    /**
     * Written by stopConfigWifi from the caller's thread and read by the worker's loops; it is
     * reset to false only in startSearchAp, and only when Wi-Fi is on.
     */
    private volatile boolean isStopConfig = false;
    /**
     * The worker thread and its Handler run each configuration job; updateTaskThread replaces them
     * once the thread has quit.
     */
    private HandlerThread taskThread;
    private Handler taskHandler;
    /**
     * Bound to the Looper of the thread that constructed the instance, so listener callbacks run
     * there rather than on the worker.
     */
    private Handler messageHandler;
    private static final int WIFI_CONNECT_STATE = 1;
    private static final String TAG = "Wifi-Ap-SendClient";
    /**
     * Set by checkBoxConnectWifiState and read by getBoxIp and sendCheckInfo, which therefore rely
     * on it having run first.
     */
    private AsyncUdpReceiver receiver = null;
    private AsyncUdpSender sender = null;
    private static SendClient instance = null;
    /**
     * Static map from each listener state code to its localized text, filled once by the
     * constructor; codes not put here, such as SEND_WIFI_INFO_SUCCESS, map to null.
     */
    private static Map<Integer, String> stateCode = new HashMap<Integer, String>();
    private TcpCheck tcpCheck = null;

    private SendClient(Context context) {
        this.context = context;
        updateTaskThread();
        tcpCheck = new TcpCheck();
        wifiStateMgr = new WifiStateMgr(context);
        // new Handler(this) uses the current thread's Looper, so the first getInstance call must
        // come from a thread that has one, such as the main thread, or the Handler constructor
        // throws.
        messageHandler = new Handler(this);
        initStateCode(context);
        LogMgr.i(TAG, "==>init<>::");
    }

    private static void initStateCode(Context context) {

        stateCode.put(WIFI_IS_NOT_OPEN, context.getString(R.string.wifi_not_open));
        stateCode.put(SEARCH_HAVE_AP, context.getString(R.string.searched_ap_hot));
        stateCode.put(SEARCH_NOT_HAVE_AP, context.getString(R.string.search_not_find_ap_hot));
        stateCode.put(CONNECT_AP_OPERATE_FAIL, context.getString(R.string.connect_ap_fail));
        stateCode.put(CONNECT_AP_SUCCESS, context.getString(R.string.connect_ap_success));
        stateCode.put(CONNECT_AP_TIMEOUT, context.getString(R.string.connect_ap_timeout));
        stateCode.put(SEND_WIFI_INFO_CONN_TIMEOUT, context.getString(R.string.send_info_conenct_timeout));
        stateCode.put(SEND_WIFI_INFO_DATA_ERROR, context.getString(R.string.send_info_data_error));
        stateCode.put(SEND_WIFI_INFO_REV_TIMEOUT, context.getString(R.string.send_info_received_timeout));
        stateCode.put(SEND_WIFI_INFO_OTHER_EXCEPTION, context.getString(R.string.send_info_other_exception));

        stateCode.put(CONNECT_NORMAL_WIFI_OPERATE_FAIL, context.getString(R.string.connect_normal_wifi_fail));
        stateCode.put(CONNECT_NORMAL_WIFI_SUCCESS, context.getString(R.string.connect_normal_wifi_success));
        stateCode.put(CONNECT_NORMAL_WIFI_TIMEOUT, context.getString(R.string.connect_normal_wifi_timeout));

        stateCode.put(CHECK_BOX_CONNECT_WIFI_STATE_OK, context.getString(R.string.check_box_connect_state_ok));
        stateCode.put(CHECK_BOX_CONNECT_WIFI_STATE_ERROR, context.getString(R.string.check_box_connect_state_fail));
        stateCode.put(CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT, context.getString(R.string.check_box_connect_state_timeout));

        stateCode.put(STOP_WIFI_CONFIG, context.getString(R.string.stop_wifi_config));
    }

    /**
     * Returns null for a code that was never put into the map.
     */
    private static String getCodeExplain(int code) {
        return stateCode.get(code);
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance and
     * ignore their argument.
     */
    public static SendClient getInstance(Context context) {
        if (instance == null) {
            synchronized (SendClient.class) {
                if (instance == null) {
                    instance = new SendClient(context);
                }
            }
        }
        return instance;
    }

    public void setApSendListener(IApSendListener apSendListener) {
        this.apSendListener = apSendListener;
    }

    /**
     * Queues one configuration run on the worker after dropping any runs still queued; a run
     * already executing is not interrupted, so stop it with stopConfigWifi first. The
     * tranSportInfo is sent to the device unchanged.
     */
    public void enterConfigerWifi(final TranSportInfo tranSportInfo) {
        updateTaskThread();
        taskHandler.removeCallbacksAndMessages(null);
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Captured before joining the hotspot so that reConnectNormalWifi can return to
                // this network afterwards.
                String ssid = WifiUtils.getWifiSsid(context);
                int netId = WifiUtils.getWifiNetWorkId(context);
                Log.d(TAG, "origin ssid:" + ssid + ",netId:" + netId);

                ApSearchInfo apSearchInfo = startSearchAp();

                // The search result is reported whatever it is, including WIFI_IS_NOT_OPEN and
                // STOP_WIFI_CONFIG.
                sendStateMessage(apSearchInfo.getSearchState(), getCodeExplain(apSearchInfo.getSearchState()));

                if (apSearchInfo.getSearchState() == SEARCH_HAVE_AP) {
                    int connCode = startConnectAp(apSearchInfo.getApSsid());
                    sendStateMessage(connCode, getCodeExplain(connCode));

                    // Any non-success code, including a stop, removes the saved hotspot
                    // configuration by its fixed name.
                    if (connCode != CONNECT_AP_SUCCESS) { // conenct ap hot fail delete it
                        Log.d(TAG, "conenct ap hot fail and delete apHot:" + apSearchInfo.getApSsid());
                        WifiUtils.removeWifiConfiguration(context, "altemex-ap");
                    } else {
                        // A non-null result means the device answered with state code 801; every
                        // failure has already been reported inside sendWifiInfoToBox.
                        TranSportInfo sendBean = sendWifiInfoToBox(true, tranSportInfo);
                        if (sendBean != null) {
                            boolean connsucc = reConnectNormalWifi(ssid, netId);
                            if (connsucc) {
                                // The box id from the device's reply identifies which device must
                                // confirm over TCP on the restored network.
                                boolean check = tcpCheck.startReceiveCheckInfo(sendBean.getBoxId());
                                if (check) {
                                    sendStateMessage(CHECK_BOX_CONNECT_WIFI_STATE_OK, sendBean.getBoxId());
                                } else {
                                    tcpCheck.stopReceiveCheckInfo();
                                    sendStateMessage(CHECK_BOX_CONNECT_WIFI_STATE_ERROR,
                                            getCodeExplain(CHECK_BOX_CONNECT_WIFI_STATE_ERROR));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * search special aphot with ssid
     */
    private ApSearchInfo startSearchAp() {
        // Polls every 100 ms for the fixed hotspot name, for at most 15 s. scanTime starts at 0,
        // so the first pass requests a scan right after its first check, and later scans follow
        // every 5 s, giving scans at about 0.1, 5.1 and 10.1 s before the timeout.
        ApSearchInfo apSearchInfo = new ApSearchInfo();
        boolean open = WifiUtils.isOpenWifi(context);
        LogMgr.d(TAG, "wifi is open:" + open);

        if (open) {
            // Clears any earlier stop so the loops of this run are live.
            isStopConfig = false;
            long curTime = System.currentTimeMillis();
            long scanTime = 0;
            // Ends with STOP_WIFI_CONFIG when stopConfigWifi sets the flag mid-search.
            while (!isStopConfig) {
                String apSsid = WifiUtils.searchWifi(context, "altemex-ap");
                if (!TextUtils.isEmpty(apSsid)) {
                    LogMgr.i(TAG, "==>startSearchAp():: have ap");
                    apSearchInfo.setSearchState(SEARCH_HAVE_AP);
                    apSearchInfo.setApSsid(apSsid);
                    return apSearchInfo;
                }

                long nowTime = System.currentTimeMillis();
                if ((nowTime - curTime) >= 15 * 1000) {
                    LogMgr.i(TAG, "==>startSearchAp():: not have ap");
                    apSearchInfo.setSearchState(SEARCH_NOT_HAVE_AP);
                    return apSearchInfo;
                }

                LogMgr.i(TAG, "==>startSearchAp():: Searching wait");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nowTime = System.currentTimeMillis();
                if (nowTime - scanTime >= 5 * 1000) {
                    scanTime = nowTime;
                    WifiUtils.startScan(context);
                    LogMgr.i(TAG, "==>startSearchAp():: start scan");
                }
            }

            LogMgr.i(TAG, "==>startSearchAp():: search stoped");
            apSearchInfo.setSearchState(STOP_WIFI_CONFIG);
            return apSearchInfo;
        } else {
            // With Wi-Fi off the flag is not reset, and no search or scan happens.
            apSearchInfo.setSearchState(WIFI_IS_NOT_OPEN);
            return apSearchInfo;
        }
    }

    /**
     * Requests a join to the found hotspot with a fixed password and the cipher type read from the
     * scan result. It then polls every 300 ms, for up to 30 s, until the phone reports being on
     * the fixed hotspot name. It returns a state code rather than reporting it, and the caller
     * sends that code. A refused join request gives CONNECT_AP_OPERATE_FAIL at once.
     */
    private int startConnectAp(String apSsid) {
        int type = WifiSecurity.getCipherTypeFromScanResult(context, "altemex-ap");
        boolean optionRet = WifiUtils.connectWifi(context, apSsid, "altemex88168", type);
        LogMgr.i(TAG, "==>startConnectAp():: connect_ap::" + "ssid:" + apSsid + ";password:" + "***"
                + ";encrpytType:" + type);
        if (optionRet) {
            long curConnectTime = System.currentTimeMillis();
            while (!isStopConfig) {
                boolean conSucc = WifiUtils.isConnectWifi(context, "altemex-ap");
                if (conSucc) {
                    LogMgr.i(TAG, "==>startConnectAp()::connect ap success");
                    return CONNECT_AP_SUCCESS;
                }

                long nowTime = System.currentTimeMillis();
                if ((nowTime - curConnectTime) >= 30 * 1000) {
                    LogMgr.i(TAG, "==>startConnectAp():: connect ap timeout");
                    return CONNECT_AP_TIMEOUT;
                }

                LogMgr.i(TAG, "==>startConnectAp():: connecting wait");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogMgr.i(TAG, "==>startConnectAp():: connect ap stoped");
            return STOP_WIFI_CONFIG;
        } else {
            LogMgr.i(TAG, "==>startConnectAp():: connect_ap_operate_fail");
            return CONNECT_AP_OPERATE_FAIL;
        }
    }

    /**
     * Same restore as reConnectNormalWifi, but it returns only whether the join request was
     * accepted, without waiting or reporting any state.
     */
    public boolean reConnectNormalWifiNotCheck(String ssid, int netWorkId) {
        LogMgr.i(TAG, "==>reConnectNormalWifiNotCheck():: connect_normal_wifi:" + ssid + ";netWorkId:" + netWorkId);
        WifiUtils.removeWifiConfiguration(context, "altemex-ap");
        return WifiUtils.connectToConfigredWifi(context, ssid, netWorkId);
    }

    /**
     * Removes the hotspot configuration first, then asks to join the saved network by its id and
     * polls every 500 ms, for up to 40 s, until the phone is on ssid. Unlike startConnectAp it
     * reports its own outcome to the listener, except when stopped, where it returns false without
     * a message.
     */
    public boolean reConnectNormalWifi(String ssid, int netWorkId) {
        LogMgr.i(TAG, "==>ApConnectionClient: connect_normal_wifi:" + ssid + ";netWorkId:" + netWorkId);
        WifiUtils.removeWifiConfiguration(context, "altemex-ap");
        boolean optionRet = WifiUtils.connectToConfigredWifi(context, ssid, netWorkId);
        if (optionRet) {
            long curConnetTime = System.currentTimeMillis();
            while (!isStopConfig) {
                boolean isSucc = WifiUtils.isConnectWifi(context, ssid);
                if (isSucc) {
                    LogMgr.i(TAG, "==>reConnectNormalWifi()::connect_normal_wifi success");
                    sendStateMessage(CONNECT_NORMAL_WIFI_SUCCESS, getCodeExplain(CONNECT_NORMAL_WIFI_SUCCESS));
                    return true;
                }

                long nowTime = System.currentTimeMillis();
                if ((nowTime - curConnetTime) >= 40 * 1000) {
                    LogMgr.i(TAG, "==>reConnectNormalWifi():: connect_normal_wifi timeout");
                    sendStateMessage(CONNECT_NORMAL_WIFI_TIMEOUT, getCodeExplain(CONNECT_NORMAL_WIFI_TIMEOUT));
                    return false;
                }

                LogMgr.i(TAG, "==>reConnectNormalWifi():: connect_normal_wifi wait");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogMgr.i(TAG, "==>reConnectNormalWifi():: connect normal wifi stoped");
            return false;
        } else {
            LogMgr.i(TAG, "==>ApConnectionClient: connect_normal_wifi_operate_fail");
            sendStateMessage(CONNECT_NORMAL_WIFI_OPERATE_FAIL, getCodeExplain(CONNECT_NORMAL_WIFI_OPERATE_FAIL));
            return false;
        }
    }

    /**
     * send wifi info to the box over its ap hot and read the box reply
     *
     * @param send whether to send the wifi info before reading the reply
     */
    private TranSportInfo sendWifiInfoToBox(boolean send, TranSportInfo tranSportInfo) {
        // Both directions use the same framing: a 4-byte big-endian length from writeInt, then
        // that many bytes of JSON. The 10 s read timeout set here applies to every read below.
        Socket socket = new Socket();
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            socket.setSoTimeout(10 * 1000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Connect has its own 5 s limit. Any failure here, not just a timeout, is reported as
            // state 10 and returns before the streams exist.
            // The robot's hotspot address: one setting, "altemex.robot.host", defaulting to 192.168.43.1.
            socket.connect(new InetSocketAddress(System.getProperty("altemex.robot.host", "192.168.43.1"), 9099), 5000);
        } catch (Exception e1) {
            LogMgr.e(TAG, "==>sendWifiInfoToBox():: connection timeout");
            sendStateMessage(SEND_WIFI_INFO_CONN_TIMEOUT, getCodeExplain(SEND_WIFI_INFO_CONN_TIMEOUT));
            return null;
        }
        try {
            String jsonStr = "";
            byte[] sendData = null;
            // With send false nothing is written and dataOutputStream stays null; the empty catch
            // in the finally block absorbs its failed close.
            if (send) {
                jsonStr = new Gson().toJson(tranSportInfo);
                LogMgr.i(TAG, "==>sendWifiInfoToBox()::send data:" + tranSportInfo);
                // The length prefix counts UTF-8 bytes, not characters: a payload of 10 ASCII and
                // 2 three-byte characters is sent with length 16.
                sendData = jsonStr.getBytes("UTF-8");
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
                dataOutputStream.writeInt(sendData.length);
                dataOutputStream.write(sendData);
                dataOutputStream.flush();
            }

            dataInputStream = new DataInputStream(socket.getInputStream());
            // If the stream ends before four bytes arrive, readInt throws EOFException, which is
            // reported as SEND_WIFI_INFO_OTHER_EXCEPTION; a silent device instead hits the read
            // timeout.
            int size = dataInputStream.readInt();
            if (size < 0) {
                LogMgr.e(TAG, "==>sendWifiInfoToBox()::rev data size error:" + size);
                sendStateMessage(SEND_WIFI_INFO_DATA_ERROR, getCodeExplain(SEND_WIFI_INFO_DATA_ERROR));
                return null;
            }
            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len = 0;
            int temp = 0;
            // Never reads past the announced size: for size 2500 the requests are at most 1024,
            // 1024 and 452 bytes, and a short read just loops again.
            while (temp < size && (len = dataInputStream.read(buf, 0, Math.min(buf.length, size - temp))) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
                temp += len;
            }
            // An early end of stream becomes EOFException, so it is reported as OTHER_EXCEPTION
            // instead of being parsed as a truncated reply.
            if (temp < size) {
                throw new EOFException();
            }
            byteArrayOutputStream.flush();
            byte[] revData = byteArrayOutputStream.toByteArray();
            // The reply is decoded with the platform default charset, while the request was
            // encoded as UTF-8.
            String rev = new String(revData, 0, revData.length);
            LogMgr.i(TAG, "==>sendWifiInfoToBox()::rev data json:" + rev);
            try {
                Gson gson = new Gson();
                TranSportInfo obj = gson.fromJson(rev, TranSportInfo.class);
                LogMgr.i(TAG, "==>sendWifiInfoToBox()::rev obj:" + obj);
                // Only state code 801 counts as acceptance, and the parsed object is the success
                // payload. Gson returns null for an empty reply, for example size 0, and the call
                // on null then lands in the catch below as a data error.
                if (obj.getStateCode() == 801) {
                    sendStateMessage(SEND_WIFI_INFO_SUCCESS, obj);
                    return obj;
                } else {
                    sendStateMessage(SEND_WIFI_INFO_DATA_ERROR, getCodeExplain(SEND_WIFI_INFO_DATA_ERROR));
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendStateMessage(SEND_WIFI_INFO_DATA_ERROR, getCodeExplain(SEND_WIFI_INFO_DATA_ERROR));
                LogMgr.e(TAG, "==>sendWifiInfoToBox()::rev data error:");
                return null;
            }
        } catch (SocketTimeoutException e) {
            LogMgr.e(TAG, "==>sendWifiInfoToBox():: rev timeout");
            sendStateMessage(SEND_WIFI_INFO_REV_TIMEOUT, getCodeExplain(SEND_WIFI_INFO_REV_TIMEOUT));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogMgr.e(TAG, "==>sendWifiInfoToBox():: other exception");
            sendStateMessage(SEND_WIFI_INFO_OTHER_EXCEPTION, getCodeExplain(SEND_WIFI_INFO_OTHER_EXCEPTION));
            return null;
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception e) {
            }
            try {
                dataInputStream.close();
            } catch (Exception e) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms over UDP: it waits for a datagram naming boxId with an address, then sends check
     * info to that address. Once the address is known, each 500 ms pass increments count; passes 1
     * to 4 send and pass 5 returns true, so success means 4 rounds of 2 datagrams over about 2 s.
     * An empty boxId, any exception, a closed sender or a stop gives false.
     */
    public boolean checkBoxConnectWifiState(String boxId) {

        boolean result = false;
        if (TextUtils.isEmpty(boxId)) {
            LogMgr.e(TAG, "==>checkBoxConnectWifiState():: boxId is null");
        } else {
            LogMgr.i(TAG, "==>checkBoxConnectWifiState():: boxId:" + boxId);
            try {
                long startTime = System.currentTimeMillis();
                int count = 0;
                InetAddress boxIp = null;

                // Stored in the fields because getBoxIp and sendCheckInfo read them from there.
                receiver = new AsyncUdpReceiver(context, 20000);
                sender = new AsyncUdpSender(10001);

                while (!isStopConfig) {
                    if (boxIp == null) {
                        boxIp = getBoxIp(boxId);
                    }

                    // Checked again after the receive, which may have taken time, so a stop does
                    // not lead to another send.
                    if (isStopConfig) {
                        closeUdpSocket(receiver, sender);
                        LogMgr.i(TAG, "==>checkBoxConnectWifiState():: check task stoped 2");
                        return result;
                    }

                    if (boxIp != null && sender != null) {
                        if (sender.isClosed()) {
                            closeUdpSocket(receiver, sender);
                            LogMgr.e(TAG, "==>checkBoxConnectWifiState():: sender is closed:");
                            return result;
                        } else {
                            count++;
                            if (count >= 5) {
                                closeUdpSocket(receiver, sender);
                                LogMgr.i(TAG, "==>checkBoxConnectWifiState():: send data complete:");
                                return true;
                            } else {
                                sendCheckInfo(boxIp, boxId);
                            }
                        }
                    }

                    long curTime = System.currentTimeMillis();
                    // This limit applies only while no address has arrived; after that, the
                    // five-pass count ends the loop.
                    if (boxIp == null && (curTime - startTime) >= 50 * 1000) {
                        LogMgr.i(TAG, "==>checkBoxConnectWifiState()::check task timeout");
                        closeUdpSocket(receiver, sender);
                        return result;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                closeUdpSocket(receiver, sender);
                LogMgr.i(TAG, "==>checkBoxConnectWifiState():: check task stoped 1");
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                LogMgr.e(TAG, "==>checkBoxConnectWifiState()::runtimeException:" + e);
            } finally {
                // Runs on every return path as well, so the sockets may be closed a second time.
                closeUdpSocket(receiver, sender);
            }

        }

        return result;
    }

    /**
     * Drains the datagrams the receiver has buffered and returns the address from the first one
     * whose JSON names boxId and carries a non-empty boxIp, or null otherwise. Each buffer's
     * position marks the end of its data, so only bytes 0 to position are decoded. A packet that
     * fails to parse, or parses to null, is logged and skipped.
     */
    private InetAddress getBoxIp(String boxId) {
        InetAddress addr = null;
        ArrayList<ByteBuffer> listBuf = new ArrayList<ByteBuffer>();
        if (receiver != null) {
            // A closed receiver closes both sockets and yields null, so checkBoxConnectWifiState
            // keeps polling until its 50 s timeout or a stop.
            if (receiver.isClosed()) {
                LogMgr.e(TAG, "==>checkBoxConnectWifiState()::  receiver is closed:");
                closeUdpSocket(receiver, sender);
            } else {
                int num = receiver.receiver(listBuf);
                LogMgr.i(TAG, "==>checkBoxConnectWifiState()::receive packet size:" + num);
                for (int i = 0; i < num; i++) {
                    ByteBuffer buffer = listBuf.get(i);
                    final int position = buffer.position();
                    byte[] array = buffer.array();
                    try {
                        String json = new String(array, 0, position);
                        LogMgr.i(TAG, "==>checkBoxConnectWifiState()::receive json Data:" + json);
                        Gson gson = new Gson();
                        ConnectWifiStateInfo connectWifiStateInfo = gson.fromJson(json, ConnectWifiStateInfo.class);
                        if (!boxId.equals(connectWifiStateInfo.getBoxId())) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(connectWifiStateInfo.getBoxIp())) {
                            return InetAddress.getByName(connectWifiStateInfo.getBoxIp());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Buffers are cleared for reuse only when no match was found, because a match
                // returns before this loop.
                for (ByteBuffer buffer : listBuf) {
                    buffer.clear();
                }
            }
        }
        return addr;
    }

    /**
     * Sends the same JSON datagram twice to boxIp, carrying boxId, code 810 and the phone's local
     * address; the sender field must already be open.
     */
    private void sendCheckInfo(InetAddress boxIp, String boxId) {
        ConnectWifiStateInfo connectWifiStateInfo = new ConnectWifiStateInfo();
        connectWifiStateInfo.setBoxId(boxId);
        connectWifiStateInfo.setErrorCode(810);

        // get phone ip
        connectWifiStateInfo.setAssistantIp(WifiUtils.getLocalAddress(context));

        // The text is encoded with the platform default charset here.
        sender.send((new Gson().toJson(connectWifiStateInfo)).getBytes(), boxIp);
        sender.send((new Gson().toJson(connectWifiStateInfo)).getBytes(), boxIp);

        LogMgr.i(TAG, "ip:" + boxIp + ";send data:" + new Gson().toJson(connectWifiStateInfo));
    }

    /**
     * Either socket may be null.
     */
    private void closeUdpSocket(AsyncUdpReceiver receiver, AsyncUdpSender sender) {
        if (sender != null) {
            sender.close();
        }
        if (receiver != null) {
            receiver.close();
        }
    }

    /**
     * Recreates the worker when it has never started or has quit, as after stopConfigWifi, so a
     * later enterConfigerWifi gets a live Looper.
     */
    private void updateTaskThread() {
        if (taskThread == null || !taskThread.isAlive()) {
            taskThread = new HandlerThread("SendClient");
            taskThread.start();
            taskHandler = new Handler(taskThread.getLooper());
        }
    }

    /**
     * Drops queued runs, raises the stop flag so a running job's loops end at their next check,
     * and lets the worker quit once its current message returns. quitSafely needs API 18, hence
     * the annotation. A later enterConfigerWifi starts a fresh worker.
     */
    @TargetApi(18)
    public void stopConfigWifi() {
        taskHandler.removeCallbacksAndMessages(null);
        // isStopConfig is volatile: the worker thread's loops see it at once and end early.
        isStopConfig = true;
        taskThread.quitSafely();
    }

    /**
     * Hands a state to the constructing thread: arg1 carries the code, arg2 is unused at -1, and
     * obj is the explanation text or a payload, such as the device's reply on
     * SEND_WIFI_INFO_SUCCESS or the box id on CHECK_BOX_CONNECT_WIFI_STATE_OK.
     */
    private void sendStateMessage(int state, Object obj) {
        Message message = Message.obtain(messageHandler, WIFI_CONNECT_STATE, state, -1, obj);
        messageHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WIFI_CONNECT_STATE:
                if (apSendListener != null) {
                    apSendListener.onEvent(msg.arg1, msg.obj);
                }
                break;
            default:
                break;
        }
        return false;
    }

}
