/*
 * Drives phone-side network setup of a speaker: it joins the speaker's hotspot, posts the target
 * Wi-Fi credentials as JSON until the speaker answers, then returns the phone to its previous
 * network. After that, once the phone joins the target Wi-Fi, it runs a TcpAndUdpClient socket
 * server and collects HostInfo replies from speakers, either for a fixed time or until the reply
 * matches the hotspot being configured. WifiHotManager drives each step by reporting connection,
 * scan and operation events back through the WifiBroadCastOperator callbacks. Progress and results
 * go to one PhoneConnectListener, and sound-wave setup is handed to ConfigNetByVoice.
 */
package com.altemex.athena.phone.netconnect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.google.gson.Gson;
import com.altemex.athena.phone.netconnect.config.ChatMessage;
import com.altemex.athena.phone.netconnect.config.ConnectStatus;
import com.altemex.athena.phone.netconnect.config.Global;
import com.altemex.athena.phone.netconnect.config.HostInfo;
import com.altemex.athena.phone.netconnect.wifi.ConfigNetByVoice;
import com.altemex.athena.phone.netconnect.wifi.TcpAndUdpClient;
import com.altemex.athena.phone.netconnect.wifi.WifiHotManager;
import com.altemex.athena.phone.util.NetUtils;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton that WifiHotManager calls back into.
 */
public class PhoneConnectManager implements WifiHotManager.WifiBroadCastOperator {
    private final String TAG = WifiHotManager.TAG_AP + "PhoneConnManager";
    private static PhoneConnectManager mInstance;
    /**
     * Only one listener is kept; every callback here checks it for null, so events are dropped
     * while none is set.
     */
    private PhoneConnectListener connectListener;
    private Context mContext;
    /*发送ssid线程*/
    private PostSSIDThread mPostThread;

    private String mSsid;
    private String mPasswd;
    private String mWifiHotName;//音箱上的wifiap名称
    /*配网信息发送成功后，连上目标wifi时是否开始UDP广播*/
    private boolean mNeedUDPBroadcast;
    /*UDP广播持续时长*/
    private final long DURATION = 30 * 1000;

    /**
     * Sent only in the JSON built by PostSSIDThread; the three-argument configNetwork leaves them
     * unchanged, null or 0 on a fresh instance.
     */
    private String mPhoneId;
    private String mPhoneIp;
    private int mWifiSecurityType;
    //连接上目标wifi后，是否只查找指定的音箱
    private boolean mScanDesignatedDevice = false;
    /**
     * Network the phone used before joining the hotspot; connectHotEnd re-enables it. Stays 0
     * until configNetwork records it.
     */
    private int mCurrentNetworkId = 0;
    private ConfigNetByVoice mConfigNetByVoice;
    /**
     * Non-null while host collection runs; startChangeInfo uses it to refuse a second start, and
     * stopChangeInfo clears it.
     */
    private TcpAndUdpClient changeInfoClient;
    /**
     * 发送udp广播的定时任务*
     */
    private Timer mSendUDPTask;

    /*上下文*/
    private PhoneConnectManager(Context context) {
        mContext = context;
    }

    private WifiHotManager getWifiHotManager(){
        // Passes this manager as the callback target on every call, so WifiHotManager events reach
        // the methods below.
        return WifiHotManager.getInstance(mContext,this);
    }

    /**
     * Double-checked creation; only the context from the creating call is kept, later contexts are
     * ignored.
     */
    public static PhoneConnectManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PhoneConnectManager.class) {
                if (mInstance == null) {
                    mInstance = new PhoneConnectManager(context);
                }
            }
        }
        return mInstance;
    }

    public void setPhoneConnectListener(PhoneConnectListener phoneConnectListener) {
        this.connectListener = phoneConnectListener;
    }

    public interface PhoneConnectListener {
        void connectStatus(ConnectStatus status);

        void showWifiList(List<ScanResult> wifiList);

        void receiveHostInfo(ArrayList<HostInfo> mHostInfos);
    }

    /**
     * 音箱ap配网,连接音箱的热点
     *
     * @param ssid     待配ssid(用于检查手机是否连接上目标wifi)
     * @param passwd   待配密码
     */
    public void configNetwork(String ssid, String passwd,String wifiHotName) {
        mSsid = ssid;
        mPasswd = passwd;
        mWifiHotName = wifiHotName;
        // Read before switching so connectHotEnd can return to it; the connection outcome arrives
        // later in disPlayWifiConnResult or operationByType.
        mCurrentNetworkId = getWifiHotManager().getCurrentNetworkId();
        getWifiHotManager().connectToHotpot(mWifiHotName, null,"SoundBox-abc123");
    }
    /**
     * Same as above, also storing the phone id, IP and security type that go into the posted
     * message.
     */
    public void configNetwork(String phoneId, String ssid, String passwd, String wifiHotName, String phoneIp,int wifiSecurityType){
        mPhoneId = phoneId;
        mSsid = ssid;
        mPasswd = passwd;
        mWifiHotName = wifiHotName;
        mPhoneIp = phoneIp;
        mWifiSecurityType = wifiSecurityType;
        mCurrentNetworkId = getWifiHotManager().getCurrentNetworkId();
        getWifiHotManager().connectToHotpot(mWifiHotName, null,"SoundBox-abc123");
    }

    /**
     * 声波配网
     *
     * @param clientId
     * @param duration
     * @param lis
     */
    public void configNetworkByVoice(String clientId, long duration, PhoneConnectListener lis) {
        if (mConfigNetByVoice == null){
            mConfigNetByVoice = new ConfigNetByVoice();
        }
        // An existing ConfigNetByVoice is reused across calls.
        mConfigNetByVoice.configNetworkByVoice(clientId,duration,lis);
    }

    /**
     * 停止声波配网
     */
    public void stopconfigNetworkByVoice(){
        if(mConfigNetByVoice != null){
            mConfigNetByVoice.stopConfigNetworkByVoice();
        }
    }
    /**
     * 停止发送配网信息热点
     */
    public void stopPostWifiConfig() {
        stopPostWifiConfig(true);
    }

    /**
     * With true the hotspot name is passed to deleteMoreCon; the thread ends at its next loop
     * check, not at once.
     */
    private void stopPostWifiConfig(boolean isDeleteNetwork) {
        if (mPostThread != null) {
            mPostThread.stopPost(isDeleteNetwork);
            mPostThread = null;
        }
    }

    /**
     * 异步扫描wifi热点
     */
    public void scanWifiList() {
        getWifiHotManager().scanWifiHot();
    }

    /**
     * 停止发送广播
     */

    public void stopChangeInfo() {
        // Cancels a timeout that has not run yet and detaches the listener before stopping the
        // server, then drops the connect and state broadcasts.
        stopSendUDPTask();
        if (changeInfoClient != null) {
            changeInfoClient.setTcpReceiveListener(null);
            changeInfoClient.stopTcpSocketServer();
            changeInfoClient = null;
        }
        getWifiHotManager().unRegisterWifiConnectBroadCast();
        getWifiHotManager().unRegisterWifiStateBroadCast();
    }

    private void stopSendUDPTask() {
        if (mSendUDPTask != null) {
            mSendUDPTask.cancel();
            mSendUDPTask = null;
        }
    }

    /**
     * 持续发送广播
     *
     * @param duration 发送广播的持续时间
     */
    public void startChangeInfo(long duration) {
        // Shared only by this run's listener and timer task; each run starts with an empty list.
        final ArrayList<HostInfo> hostList = new ArrayList<>();
        if (changeInfoClient != null) {
            LogMgr.d(TAG, "-->>change ifno is running");
            return;
        }
        changeInfoClient = new TcpAndUdpClient();
        changeInfoClient.setTcpReceiveListener(new TcpAndUdpClient.TcpReceiveListener() {
            @Override
            public void onReceiveMessage(HostInfo hostInfo) {
                LogMgr.d(TAG, "setTcpReceiveListener onReceiveMessage  : " + hostInfo.toString()+ "  mScanDesignatedDevice=" + mScanDesignatedDevice  + " mWifiHotName=" + mWifiHotName);
                // In designated mode only a reply whose Global.HOTPOT_NAME plus host name equals
                // mWifiHotName ends the search, delivered as a one-element list; other replies are
                // dropped.
                if(mScanDesignatedDevice){
                    if((Global.HOTPOT_NAME + hostInfo.getHostName()).equals(mWifiHotName)) {
                        stopChangeInfo();
                        mNeedUDPBroadcast = false;
                        mScanDesignatedDevice = false;

                        if (connectListener != null) {
                            LogMgr.d(TAG, "hostInfo : " + hostInfo.toString());
                            hostList.add(hostInfo);
                            connectListener.receiveHostInfo(hostList);
                        }
                    }
                }else {
                    // Otherwise replies pile up, duplicates included, until the timer delivers the
                    // whole list.
                    if (changeInfoClient != null) {
                        hostList.add(hostInfo);
                    }
                }
            }

            @Override
            public void onErrorMessage(String errorMsg) {
                LogMgr.d(TAG, "onErrorMessage : " + errorMsg);
                stopChangeInfo();
            }
        });
        changeInfoClient.startTcpSocketServer();
        // The flag is read as it is when this runs; disPlayWifiConnResult sets it true only after
        // this call, so that path still gets a timer that ends collection after duration ms and
        // reports what was gathered, possibly an empty list.
        if(!mScanDesignatedDevice) {
            mSendUDPTask = new Timer();
            mSendUDPTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so receiveHostInfo is called from there.
                    stopChangeInfo();
                    mScanDesignatedDevice = false;
                    if (connectListener != null) {
                        LogMgr.d(TAG, "hostList : " + hostList.toString());
                        connectListener.receiveHostInfo(hostList);
                    }

                }
            }, duration);
        }
    }


    /**
     * Stops the post thread with deletion of the hotspot's network, ends host collection, drops
     * all three broadcast registrations and destroys WifiHotManager; clearing mInstance makes the
     * next getInstance build a new manager.
     */
    public void destory() {
        stopPostWifiConfig();
        stopChangeInfo();
        getWifiHotManager().unRegisterWifiConnectBroadCast();
        getWifiHotManager().unRegisterWifiStateBroadCast();
        getWifiHotManager().unRegisterWifiScanBroadCast();
        getWifiHotManager().destory();
        mNeedUDPBroadcast = false;
        mInstance = null;
    }

    // 判断请求是否完成
    private class PostSSIDThread extends Thread {
        /**
         * Volatile so a stopPost call from another thread is seen by the loop.
         */
        private volatile boolean mLoop = true;

        public PostSSIDThread() {
        }

        @Override
        public void run() {
            LogMgr.d(TAG, "PostSSIDThread run");
            // Posts every 500 ms until the reply equals Global.SERVER_RESPONSE or mLoop is
            // cleared. On success it sends one more message with Global.CLOSE_WIFI_HOT as content,
            // switches back via connectHotEnd and sets mNeedUDPBroadcast so the next target-Wi-Fi
            // connection starts collection.
            while (mLoop) {
                String result = HttpUtils.sendPost(structChatMessage(mPhoneId,mSsid, mPasswd, mPhoneIp, mWifiSecurityType,""));

                LogMgr.d(TAG, "request result == " + result);
                if (Global.SERVER_RESPONSE.equals(result)) {
                    HttpUtils.sendPost(structChatMessage(mPhoneId,mSsid, mPasswd, mPhoneIp, mWifiSecurityType,Global.CLOSE_WIFI_HOT));
                    if (connectListener != null){
                        connectListener.connectStatus(ConnectStatus.CLOSE_HOT_WIFI);
                    }
                    connectHotEnd();
                    mNeedUDPBroadcast = true;// 允许广播
                    break;
                } else {
                    try {
                        // An interrupted sleep is only logged; the loop keeps going.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stopPost(boolean isDeleteNetwork) {
            if(isDeleteNetwork) {
                getWifiHotManager().deleteMoreCon(mWifiHotName);
            }
            mLoop = false;
        }

    }

    /**
     * Content is empty for the credential post and Global.CLOSE_WIFI_HOT for the closing one.
     */
    private String structChatMessage(String mPhoneId, String ssid, String passwd, String mPhoneIp, int securitytype, String content) {
        ChatMessage sendChatMsg = new ChatMessage();
        sendChatMsg.setPhoneid(mPhoneId);
        sendChatMsg.setSsid(ssid);
        sendChatMsg.setPasswd(passwd);
        sendChatMsg.setSecuritytype(securitytype);
        sendChatMsg.setIp(mPhoneIp);
        sendChatMsg.setContent(content);
        return new Gson().toJson(sendChatMsg);
    }

    /**
     * 开始向音箱发送配网信息
     */
    private void startPostWifiConfig() {
        LogMgr.d(TAG, "startPostWifiConfig");
        // An earlier post thread is stopped without deleting the hotspot's network, since the
        // phone is on it now.
        stopPostWifiConfig(false);
        mPostThread = new PostSSIDThread();
        mPostThread.start();

    }

    /**
     * 展示连接
     */
    @Override
    public boolean disPlayWifiConnResult(boolean ishotPoint, WifiInfo wifiInfo) {
        // Always returns false. A non-hotspot connection starts collection only after a successful
        // post and only when the SSID contains mSsid, which also matches the quoted form
        // WifiInfo.getSSID can return.
        LogMgr.d(TAG, "disPlayWifiConnResult ishotPoint=" + ishotPoint);
        if(ishotPoint){
            getWifiHotManager().setConnecting(true);
            if (connectListener != null){
                connectListener.connectStatus(ConnectStatus.CONNECTED_HOT_WIFI);
            }
            startPostWifiConfig();
        } else {
            if (mNeedUDPBroadcast){
                if (wifiInfo.getSSID().contains(mSsid)) {
                    //连上了指定的wifi
                    startChangeInfo(DURATION);
                    mScanDesignatedDevice = true;
                    if (connectListener != null) {
                        connectListener.connectStatus(ConnectStatus.CONNECTED_TARGET_WIFI);
                    }

                }
            }
        }
        return false;
    }

    @Override
    public void operationByType(WifiHotManager.OperationsType operationsType, String ssid) {
        LogMgr.d(TAG, "operationByType operationsType=" + operationsType + " ssid=" + ssid);
        switch (operationsType){
            case CONNECTED:
                if (Global.HOTPOT_NAME.equals(ssid)){
                    //连上了wifi热点
                    startPostWifiConfig();
                }
                break;
            case SCAN:
                scanWifiList();
                break;
            case CONNECT:
                getWifiHotManager().connectToHotpot(mWifiHotName, null, "");
                break;
        }
    }

    @Override
    public void disPlayWifiScanResult(List<ScanResult> wifiList) {
        // Unregisters before forwarding, so one result is passed on per scan registration.
        getWifiHotManager().unRegisterWifiScanBroadCast();
        if (connectListener != null) {
            connectListener.showWifiList(wifiList);
        }

    }

    /**
     * 连接热点结束
     */
    public void connectHotEnd() {
        // Forgets the hotspot network when a valid id (0 or more) is reported, then re-enables the
        // saved network; true asks Android to disable the others so the phone reconnects to it.
        LogMgr.e(TAG, "connectHotEnd mCurrentNetworkId=" + mCurrentNetworkId);
        getWifiHotManager().setConnecting(false);
        if (getWifiHotManager().getCurrentHotNetworkId() >= 0){
            NetUtils.forgetWifi(getWifiHotManager().getWifiManager(),getWifiHotManager().getCurrentHotNetworkId());
        }
        getWifiHotManager().getWifiManager().enableNetwork(mCurrentNetworkId,true);
    }


}
