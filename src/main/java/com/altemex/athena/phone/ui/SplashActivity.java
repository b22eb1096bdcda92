/*
 * Decides where the app starts after a short splash pause. With no network it shows a toast and
 * closes itself. With a network it configures the passport client, then sends the user to the
 * login screen when no flush token is cached, or to the home page otherwise. Each outcome is
 * posted on a handler to run after DELAY_DURATION milliseconds and then finishes this activity, so
 * back navigation does not land here again. Broadcasts carrying either of the two local actions
 * trigger the same login or home transitions.
 */
package com.altemex.athena.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.util.NetUtils;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SplashActivity";
    private static final String ACTION_GOTO_MAIN = "action_goto_main";
    private static final String ACTION_GOTO_LOGIN = "action_goto_login";
    /**
     * Delay in milliseconds before every transition out of this screen, 1500 ms here.
     */
    private long DELAY_DURATION = 1500;

    // 设备连接状态
    private boolean isDeviceConnect;
    private PassportClient passportClient;

    DataChannelManager dataChannelManager;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Sends the two local actions to the same transitions that onCreate picks itself; any other
     * action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_GOTO_MAIN.equals(action)) {
                gotoMain();
            } else if (ACTION_GOTO_LOGIN.equals(action)) {
                gotoLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GOTO_MAIN);
        intentFilter.addAction(ACTION_GOTO_LOGIN);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with the app-local broadcast manager, so only in-process broadcasts sent
        // through that manager reach the receiver.
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

        boolean isNetworkConnected = NetUtils.isNetworkConnected(this);
        if (isNetworkConnected) {
            LogMgr.d(TAG, "网络已连接");
            // A failure while configuring the passport client is only logged; the flush token
            // check below still runs either way.
            try {
                PassportClient.setSubSystemId(PassportClient.SUBSYSID);
                PassportClient.setPassportServiceUrl(PassportClient.passportServiceUrl);
                passportClient = new PassportClient();

            } catch (Exception e) {
                LogMgr.d(TAG, "exception " + e.getMessage());
            }

            String flushToken = SharedPerferenceUtil.getFlushToken(this);
            // An empty or absent flush token counts as never having logged in.
            if (TextUtils.isEmpty(flushToken)) {
                LogMgr.d(TAG, "没有缓存过 flush_token ，进入登录页面");
                gotoLogin();
            } else {
                gotoMain();
            }
        } else {
            LogMgr.d(TAG, "网络未连接，稍后关闭app");
            Toast.makeText(this, R.string.please_connect_net, Toast.LENGTH_LONG).show();
            closeCurrent();
        }
    }

    @Override
    protected void onStop() {
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Reads the stored device connection flag and opens the data channel only when it is set,
     * passing the application context rather than this activity.
     */
    private void initData() {
        isDeviceConnect = SharedPerferenceUtil.getDeviceConnectstatus();
        LogMgr.d(TAG, "init data isDeviceConnect:" + isDeviceConnect);
        if (isDeviceConnect) {
            dataChannelManager = DataChannelManager.getDataChannelManager(getApplicationContext());
            dataChannelManager.openDataChannel(true);
        }
    }

    /**
     * When a device is connected the data channel is opened at once, before the delay starts; the
     * home page opens after the delay and this screen then finishes.
     */
    private void gotoMain() {
        initData();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, DELAY_DURATION);
    }

    private void gotoLogin() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, DELAY_DURATION);
    }

    /**
     * This is the no-network path: it finishes after the same delay without starting another
     * screen.
     */
    private void closeCurrent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        }, DELAY_DURATION);
    }

}
