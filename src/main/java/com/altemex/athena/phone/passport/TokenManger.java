/*
 * Keeps the stored access token fresh in the background: once a token with more than an hour of
 * validity is stored, a refresh is scheduled on a private HandlerThread to run one hour before it
 * expires. The refresh calls PassportClient with the stored flush token, saves the new token and
 * posts the outcome to reportHandler. On success that handler schedules the next cycle, and on
 * failure it retries every 10 seconds. Network callbacks drive the cycle: a connection starts it,
 * and a disconnect cancels pending work, saves the remaining validity and stops the thread.
 */
package com.altemex.athena.phone.passport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.netmodule.NetChangeReceiver;
import com.altemex.athena.phone.util.NetUtils;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

import java.net.URLEncoder;

public class TokenManger implements NetChangeReceiver.NetStateListener {
    private final static String TAG = "TokenManger";
    /**
     * Created when the class is initialized, so the constructor registers this object as a network
     * listener at that moment.
     */
    private static TokenManger instance = new TokenManger();
    /**
     * Set when a refresh is posted and cleared when the refresh starts or a disconnect cancels it;
     * it stops a second refresh from being queued.
     */
    private boolean isTaskRunning =   false;
    private Context context;
    private Handler handler;
    private HandlerThread taskThread;
    private static final int ACCESSTOKEN_UPDATE_SUCCESS = 0, ACCESSTOKEN_UPDATE_FAIL = 1;
    private int ACCESSTOKEN_TRY_TIME = 10;
    /**
     * Wall-clock milliseconds at the last scheduling; onNetDisconnected subtracts the time elapsed
     * since then from the stored validity.
     */
    private static long startTime = 0;
    /**
     * In seconds: the refresh fires this long before the stored validity ends, and a validity at
     * or below it schedules nothing.
     */
    private static long prepareDealTime = 60 * 60;

    private TokenManger() {
        context = AppGlobalConstant.getContext();
        NetChangeReceiver receiver = NetChangeReceiver.getInstance();
        receiver.addStateListener(context,this);
    }

    public static TokenManger getInstance() {
        if (instance == null) {
            instance = new TokenManger();
        }
        return instance;
    }

    public void startUpdateTokenTask() {
        String accessToken = SharedPerferenceUtil.getAccessToken();
        long time = SharedPerferenceUtil.getAccessTokenValidTime();
        if(!TextUtils.isEmpty(accessToken) && time > prepareDealTime) {
            Log.d(TAG,"start update accessToken task time:" + time);
            // One HandlerThread serves until onNetDisconnected quits it; the next call after that
            // starts a new one.
            if (taskThread == null) {
                taskThread = new HandlerThread(TAG);
                taskThread.start();
                handler = new Handler(taskThread.getLooper());
            }
            if (!isTaskRunning) {
                synchronized (TokenManger.class) {
                    if (!isTaskRunning) {
                        // The delay is the validity minus one hour, in milliseconds: a stored 7200
                        // s waits (7200 − 3600) × 1000 = 3,600,000 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateAccessToken(context);
                            }
                        }, (time - prepareDealTime) * 1000);
                        isTaskRunning = true;
                        ACCESSTOKEN_TRY_TIME = 10;
                        startTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    private void updateAccessToken(Context context) {
        // Cleared first so that the startUpdateTokenTask call made after a success can queue the
        // next refresh.
        isTaskRunning = false;
        // Without a connection nothing is retried here; the next onNetConnected call schedules
        // again if the stored validity still allows it.
        boolean isNetConnect = NetUtils.isNetworkConnected(context);
        String flushToken = SharedPerferenceUtil.getFlushToken(context);
        if(isNetConnect) {
           // 更新AccessToken
            LogMgr.d(TAG,"updateAccessToken");
            try {
                PassportClient.setSubSystemId(PassportClient.SUBSYSID);
                PassportClient.setPassportServiceUrl(PassportClient.passportServiceUrl);
                PassportClient passportClient = new PassportClient();
                String accessToken = passportClient.getAccessToken(flushToken);
                // getAccessToken has stored the new token's validity time, so the next schedule
                // starts from it.
                SharedPerferenceUtil.setAccessToken(accessToken);
                reportHandler.sendEmptyMessage(ACCESSTOKEN_UPDATE_SUCCESS);
                String temp = URLEncoder.encode(accessToken,"UTF-8");
                LogMgr.d(TAG,"accessToken encodeUTF-8 length:" + temp.length());
            } catch (Exception e) {
                LogMgr.d(TAG,"update accessToken fail e:" + e);
                reportHandler.sendEmptyMessage(ACCESSTOKEN_UPDATE_FAIL);
            }
        }else {
            LogMgr.d(TAG,"update accessToken conenct wifi fail");
        }
    }

    /**
     * Built by the no-argument constructor during field initialization, so it runs on the Looper
     * of the thread that first loads TokenManger, and Handler() throws if that thread has no
     * Looper.
     */
    private Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACCESSTOKEN_UPDATE_SUCCESS:
                    startUpdateTokenTask();
                    break;
                case ACCESSTOKEN_UPDATE_FAIL:
                    // The counter is reset whenever a refresh is scheduled, so each refresh cycle
                    // gets at most 9 retries.
                    ACCESSTOKEN_TRY_TIME --;
                    if (ACCESSTOKEN_TRY_TIME >0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateAccessToken(context);
                            }
                        }, 10*1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onNetConnecting() {
        LogMgr.d(TAG,"onNetConnecting");
    }

    @Override
    public void onNetConnected() {
        LogMgr.d(TAG,"onNetConnected");
        startUpdateTokenTask();
    }

    @Override
    public void onNetDisconnected() {
        LogMgr.d(TAG,"onNetDisconnected");
        if(handler!= null) {
            handler.removeCallbacksAndMessages(null);
            isTaskRunning = false;
            // 断网时取消待执行任务，并保存剩余有效时间
            long nowTime = System.currentTimeMillis();
            // Elapsed seconds since scheduling: a stored 5400 s with a disconnect 1800 s after
            // startTime saves 3600 s, while a result at or below zero leaves the stored value
            // unchanged.
            long spendTime = (nowTime - startTime) / 1000;
            long remainTime = SharedPerferenceUtil.getAccessTokenValidTime();
            remainTime -=  spendTime;
            if(remainTime > 0) {
                SharedPerferenceUtil.setAccessTokenValidTime(remainTime);

            }
        }
        if(taskThread != null && taskThread.isAlive()) {
            // quitSafely, from API 18 on, still delivers messages already due before stopping;
            // quit, used on older versions, discards all pending ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                taskThread.quitSafely();
            }else {
                taskThread.quit();
            }
            taskThread = null;
        }
    }
}
