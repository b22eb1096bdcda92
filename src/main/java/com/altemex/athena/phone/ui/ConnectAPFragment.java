/*
 * Builds a TranSportInfo from the Wi-Fi name and password saved in preferences plus the phone's
 * current address, and hands it to SendClient once the activity exists. SendClient reports back
 * through onEvent. Progress events only update the status text, and unknown or failing events
 * broadcast ACTION_CONNECT_AP_FAIL. The robot's answer stores its boxId and starts account
 * binding, and the server's reply then decides between the success and failure broadcasts.
 * onDestroy detaches the listener and stops configuration.
 */
package com.altemex.athena.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.lib.connect.ap.bean.TranSportInfo;
import com.altemex.lib.connect.ap.client.SendClient;
import com.altemex.lib.connect.ap.interf.IApSendListener;
import com.altemex.lib.connect.ap.util.WifiSecurity;
import com.altemex.lib.connect.ap.util.WifiUtils;
import com.altemex.vui.util.LogMgr;

/**
 * 连接设备：把保存的Wi-Fi发给设备热点(SendClient)，等设备在家庭网络上回应，结果以本地广播告知宿主。
 */
public class ConnectAPFragment extends Fragment implements IApSendListener {

    private static final String TAG = "ConnectAPFragment";
    /**
     * Sent once the server accepts the binding. The host tells success from failure by which of
     * these two actions arrives.
     */
    public static final String ACTION_CONNECT_AP_SUCCESS = "com.altemex.athena.ACTION_CONNECT_AP_SUCCESS";
    public static final String ACTION_CONNECT_AP_FAIL = "com.altemex.athena.ACTION_CONNECT_AP_FAIL";
    /**
     * Null until onCreateView runs, which is why onEvent checks it before showing status text.
     */
    private TextView mTvState;
    private SendClient mSendClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_ap, container, false);
        mTvState = (TextView) view.findViewById(R.id.tv_state);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context outlives this fragment, so passing it keeps the client from
        // holding the activity.
        Context app = getActivity().getApplicationContext();
        // the phone's address on the home network, taken before it joins the robot's hotspot
        TranSportInfo info = new TranSportInfo();
        info.setSSID(SharedPerferenceUtil.getWifiSsid());
        info.setPassword(SharedPerferenceUtil.getWifiPwd());
        // The security type is read from the network the phone is connected to at this moment.
        info.setEncryptType(WifiSecurity.getCurrentWifiSecurity(app));
        info.setPhoneIp(WifiUtils.getLocalAddress(app));
        mSendClient = SendClient.getInstance(app);
        // The listener is set before enterConfigerWifi so the first events reach this fragment.
        mSendClient.setApSendListener(this);
        mSendClient.enterConfigerWifi(info);
    }

    @Override
    public void onEvent(int eventType, Object obj) {
        LogMgr.d(TAG, "ap event " + eventType + ": " + obj);
        // each event's object is its status text, but for the robot's answer (14) it is the boxId
        if (obj instanceof String && eventType != CHECK_BOX_CONNECT_WIFI_STATE_OK && mTvState != null) {
            mTvState.setText((String) obj);
        }
        // Stays null for the robot's answer and for progress events, and broadcast ignores null,
        // so only the default branch sends a failure straight away.
        String action = null;
        switch (eventType) {
            case CHECK_BOX_CONNECT_WIFI_STATE_OK:
                // the robot answered with its boxId: bind it to the account, success once the server agrees
                SharedPerferenceUtil.setDeviceUdid((String) obj);
                // The outcome is broadcast later from this callback, when the server replies, not
                // from the switch.
                UserRequestClient.getInstance(getActivity()).startBindUser(TAG, SharedPerferenceUtil.getAccessToken(),
                        SystemUitls.getIMEI(getActivity()), new HttpCallBack() {
                            @Override
                            public void onSuccess(BsResponse response) {
                                broadcast(ACTION_CONNECT_AP_SUCCESS);
                            }

                            @Override
                            public void onFail(int errorCode, BsResponse response) {
                                broadcast(ACTION_CONNECT_AP_FAIL);
                            }
                        });
                break;
            // Progress steps: their text is shown above and no result is sent.
            case SEARCH_HAVE_AP:
            case CONNECT_AP_SUCCESS:
            case CONNECT_NORMAL_WIFI_SUCCESS:
            case SEND_WIFI_INFO_SUCCESS:
            case STOP_WIFI_CONFIG:
                break;
            // Any other event code is reported as a failure.
            default:
                action = ACTION_CONNECT_AP_FAIL;
                break;
        }
        broadcast(action);
    }

    private void broadcast(String action) {
        // getActivity returns null once the fragment is detached, which a late server reply can
        // run into; the broadcast is then dropped.
        if (action != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(action));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the fragment is destroyed before onActivityCreated ran.
        if (mSendClient != null) {
            // The listener is cleared first so that later client events no longer call into this
            // destroyed fragment.
            mSendClient.setApSendListener(null);
            mSendClient.stopConfigWifi();
        }
    }
}
