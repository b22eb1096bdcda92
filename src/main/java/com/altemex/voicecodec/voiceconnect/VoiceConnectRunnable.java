/*
 * Drives one voice-based network setup: run() starts a VoiceCodec decoder over the given recorder,
 * waits for decoded strings, and uses the first valid device, SSID and password triple to join a
 * Wi-Fi network. The decoder's callback feeds strings into a blocking queue that run() polls, so
 * decoding and connecting meet only through that queue. Listeners hear connectStatus START at the
 * beginning and STOP at the end, with connectResult reported in between. Because run() sleeps and
 * polls with timeouts, it blocks its thread for tens of seconds.
 */
package com.altemex.voicecodec.voiceconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.altemex.voicecodec.VoiceCodec;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VoiceConnectRunnable implements Runnable {
    private static final String TAG = "VoiceConnectRunnable";
    /**
     * Wait per poll; with five tries, a run that never receives a usable string gives up after
     * about 50 seconds.
     */
    private static final long DECODE_DUR = 10 * 1000;
    private WifiConnect mWifiConnect;
    private VoiceCodec mVoiceCodec;
    Context mContext;

    /**
     * 连接设备回调接口
     */
    private VoiceConnectListener mVoiceConnectListener;
    /**
     * 回调接口
     */
    private DecodeResultListener mDecodeResultListener;
    /**
     * Unbounded and thread-safe; mDecodeListener fills it and run() drains it, and any strings not
     * taken before run() ends stay in it.
     */
    private BlockingQueue<String> mDecodeQueue = new LinkedBlockingQueue<String>();
    /**
     * Set once a Wi-Fi connect call succeeds; it decides whether a caught exception ends the loop
     * and whether the FAIL after the loop is sent.
     */
    private boolean mConnectedNet;
    private final int mTryCount = 5;
    private VoiceConnectRecord mRecord = null;

    public VoiceConnectRunnable(Context context, VoiceConnectListener voiceConnectListener,
            DecodeResultListener decodeResultListener, VoiceConnectRecord audioRecordInstance) {
        mContext = context;
        mVoiceConnectListener = voiceConnectListener;
        mDecodeResultListener = decodeResultListener;
        mRecord = audioRecordInstance;
    }

    @Override
    public void run() {
        LogOut.i(TAG, "VoiceConnectRunnable run");
        mVoiceCodec = new VoiceCodec(mRecord);
        mVoiceCodec.setOnDecodeListener(mDecodeListener);
        mVoiceCodec.startDecode();
        mVoiceConnectListener.connectStatus(ConnectConstant.START);
        if (mWifiConnect == null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiConnect = new WifiConnect(wifiManager);
        }
        // Each poll uses one try whether it returns a string or times out, so malformed results
        // and failed connect calls also use up attempts.
        int tries = 0;
        // Fields in a decoded string are separated by the ASCII unit separator; for example,
        // deviceA, MyNet and secret joined by it split into deviceId, ssid and pwd, and any other
        // field count is skipped.
        String split = String.valueOf((char) 0x1F);
        while (tries < mTryCount) {
            try {
                String result = mDecodeQueue.poll(DECODE_DUR, TimeUnit.MILLISECONDS);
                ++tries;
                LogOut.i(TAG, "count =" + tries + " hasResult=" + !TextUtils.isEmpty(result));
                if (TextUtils.isEmpty(result)) {
                    continue;
                }
                String[] item = result.split(split);
                if (item.length != 3) {
                    continue;
                }
                String deviceId = item[0];
                String ssid = item[1];
                String pwd = item[2];
                LogOut.i(TAG, "device=" + deviceId + "ssid=" + ssid + "  pwd=***");
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(pwd)) {
                    continue;
                }
                // The decode listener gets the credentials before the connection attempt, whatever
                // its outcome.
                if (mDecodeResultListener != null) {
                    NetworkConfig networkConfig = new NetworkConfig();
                    networkConfig.setDevName(deviceId);
                    networkConfig.setSsid(ssid);
                    networkConfig.setPwd(pwd);
                    mDecodeResultListener.onDecodeResult(networkConfig);
                }
                // A false return moves on to the next poll, so a later decoded string can supply
                // another attempt.
                boolean flag = mWifiConnect.connect(ssid, pwd, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
                LogOut.i(TAG, "flag 11 =" + flag);
                if (!flag) {
                    continue;
                }
                // Decoding stops once a connect call succeeds, so no further strings are queued
                // for this run.
                mVoiceCodec.stopDecode();
                // 停止解码，等待12S再进行连接状态判定
                mConnectedNet = true;
                // mConnectedNet is already set, so if this sleep or the check below throws, the
                // catch reports FAIL and ends the loop.
                Thread.sleep(12000);
                ConnectivityManager connMgr = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A connection still in progress also counts as success, so SUCCESS may be
                // reported before the link is fully up.
                boolean isconnect = wifi.isConnectedOrConnecting();
                LogOut.i(TAG, "wifi.isConnectedOrConnecting=" + isconnect + "  wifi.isConnected()="
                        + wifi.isConnected());
                if (isconnect) {
                    mVoiceConnectListener.connectResult(ConnectConstant.SUCCESS);
                } else {
                    mVoiceConnectListener.connectResult(ConnectConstant.FAIL);
                }
                break;
            } catch (Exception e) {
                LogOut.e(TAG, "e =" + e);
                if (mConnectedNet) {
                    mVoiceConnectListener.connectResult(ConnectConstant.FAIL);
                    break;
                }
            }
        }
        // Reached when all tries ran out without a successful connect call; the decoder is still
        // running at that point and is stopped here.
        if (!mConnectedNet) {
            mVoiceCodec.stopDecode();
            mVoiceConnectListener.connectResult(ConnectConstant.FAIL);
        }
        mVoiceConnectListener.connectStatus(ConnectConstant.STOP);
        mVoiceCodec = null;
        LogOut.i(TAG, "VoiceConnectRunnable stop");
    }

    /**
     * Callbacks from VoiceCodec: onDecoding queues each decoded string for run(), and the others
     * only log.
     */
    private VoiceCodec.OnDecodeListener mDecodeListener = new VoiceCodec.OnDecodeListener() {

        @Override
        public void onDecodeStart() {
            LogOut.i(TAG, "onDecodeStart");
        }

        @Override
        public void onDecodingStart() {
            LogOut.i(TAG, "==onDecodingStart===");
        }

        @Override
        public boolean onDecoding(String result) {
            mDecodeQueue.add(result);
            LogOut.i(TAG, "onDecoding received");
            return false;
        }

        @Override
        public void onDecodeEnd() {
            LogOut.i(TAG, "onDecodeEnd");

        }

        @Override
        public void onDecodeError() {
            LogOut.i(TAG, "==onDecodeError===");

        }
    };

}
