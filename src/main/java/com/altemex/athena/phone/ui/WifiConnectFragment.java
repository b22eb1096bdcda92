/*
 * First step of network setup: shows the current Wi-Fi name, takes its password, and when Next is
 * tapped saves the name and password and sends the local ACTION_WIFI_CONNECT_NEXT broadcast for
 * the host to move on. Next is enabled for a password of eight or more characters, or at once when
 * the security check returns 0. A network is treated as 5 GHz when its scan result frequency
 * starts with "5", and that flag turns a Next tap into a warning toast. onCreateView fills the
 * fields, and onActivityCreated then sets Next's starting state from them.
 */
package com.altemex.athena.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;
import com.altemex.lib.connect.ap.util.WifiSecurity;
import com.altemex.vui.util.LogMgr;

import java.util.List;

/**
 * 配网  -  wifi 连接界面
 */
public class WifiConnectFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private static final String TAG = "WifiConnectFragment";
    private RelativeLayout mRlHidden;
    private EditText mEtPwd;
    private ImageView mIvEye;
    private Button mBtNext;
    private TextView mTvWifiName;
    private LinearLayout mLlPwd;
    private View mView;
    /**
     * false at start, matching the hidden-password icon; each tap on the eye row flips it.
     */
    private boolean eyeOpen;
    public static final String SSID = "wifi_ssid";
    public static final String PWD = "wifi_pwd";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * it.
     */
    public static final String ACTION_WIFI_CONNECT_NEXT = "com.altemex.athena.ACTION_WIFI_CONNECT_NEXT";
    /**
     * Set to true only in initDatas; it is never cleared while the fragment lives.
     */
    private boolean is5GWifi;

    public WifiConnectFragment() {
        is5GWifi = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wifi_connect, container, false);
        initViews();
        initEvents();
        initDatas();
        return mView;
    }

    private void initViews() {
        mBtNext = (Button) mView.findViewById(R.id.bt_next);
        mRlHidden = (RelativeLayout) mView.findViewById(R.id.rl_hidden);
        mEtPwd = (EditText) mView.findViewById(R.id.et_pwd);
        mIvEye = (ImageView) mView.findViewById(R.id.iv_eye);
        mTvWifiName = (TextView) mView.findViewById(R.id.tv_wifi_name);
        mLlPwd = (LinearLayout) mView.findViewById(R.id.ll_pwd);
    }

    private void initEvents() {
        mBtNext.setOnClickListener(this);
        mRlHidden.setOnClickListener(this);
        // The fragment is its own TextWatcher, and only onTextChanged does any work.
        mEtPwd.addTextChangedListener(this);
    }

    private void initDatas() {
        //获取之前保存的wifi name和密码
        String currentWifi = Utils.getCurrentWifi(getActivity());
        String wifiSsid = SharedPerferenceUtil.getWifiSsid();
        // With no current Wi-Fi, the name keeps its layout text and no frequency or saved-password
        // check runs.
        if(!TextUtils.isEmpty(currentWifi)){
            mTvWifiName.setText(currentWifi);
            // Frequency in MHz as text, or null when no scan result matches the name.
            String mFrequency = getWifiFrequency(currentWifi);
            LogMgr.i(TAG," mFrequency = "+mFrequency);
            //当前wifi与之前保存的wifi相同时,填入之前保存的密码
            if (!TextUtils.isEmpty(wifiSsid) && currentWifi.equals(wifiSsid)) {
                String wifiPwd = SharedPerferenceUtil.getWifiPwd();
                mEtPwd.setText("" + wifiPwd);
            }
            // For example, 5180 starts with "5" and counts as 5 GHz, while 2437 does not; a null
            // frequency skips the check.
            if (mFrequency != null && mFrequency.startsWith("5")) {
                reminderToast();
                // From here on, a Next tap shows the warning instead of saving and broadcasting.
                is5GWifi = true;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //通过对当前Wifi加密方式的判断来确定是否隐藏输入密码以及下一步的初始状态
        int currentWifiSecurity = WifiSecurity.getCurrentWifiSecurity(getActivity());
        if(0 == currentWifiSecurity){
            mLlPwd.setVisibility(View.GONE);
            mBtNext.setEnabled(true);
        }else{
            String wifiPwd = mEtPwd.getText().toString();
            // Uses the same minimum of 8 characters as onTextChanged, on the password field as
            // initDatas filled it (the saved password only for the saved network).
            if(wifiPwd.length() >= 8){
                mBtNext.setEnabled(true);
            }else {
                mBtNext.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next: {
                // The 5 GHz check comes first, so nothing is saved and no broadcast is sent for
                // such a network.
                if(is5GWifi){
                    reminderToast();
                    break;
                }
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the host moves on.
                imm.hideSoftInputFromWindow(mEtPwd.getWindowToken(), 0);
                String ssid = mTvWifiName.getText().toString();
                String pwd = mEtPwd.getText().toString();
                // These saved values let initDatas fill in the password next time for the same
                // network name.
                SharedPerferenceUtil.setWifiSsid(ssid);
                SharedPerferenceUtil.setWifiPwd(pwd);
                Intent intent = new Intent(ACTION_WIFI_CONNECT_NEXT);
                mLocalBroadcastManager.sendBroadcast(intent);

                break;
            }
            case R.id.rl_hidden:
                eyeOpen = !eyeOpen;
                if (eyeOpen) {
                    // Changing the input type moves the cursor, so it is placed back at the end
                    // just below.
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvEye.setImageResource(R.drawable.icon_show);
                    //将光标置于文本尾部，这里获取文本长度
                    int length = mEtPwd.getText().toString().trim().length();
                    //将光标置于文本尾部
                    mEtPwd.setSelection(length);
                } else {
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvEye.setImageResource(R.drawable.icon_hide);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString();
        if (content.length() > 7) {
            mBtNext.setEnabled(true);
        } else {
            mBtNext.setEnabled(false);
        }
    }

    /**
     * Searches the last scan results and takes the first one whose SSID equals the given name
     * exactly; a null or empty name skips the search and returns null.
     */
    private String getWifiFrequency(String ssid) {
        String mFrequency = null;
        WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if(ssid != null && ssid.length() > 0) {
            List<ScanResult> mWifiList = wifi.getScanResults();
            for(ScanResult result : mWifiList) {
                if(result.SSID.equals(ssid)) {
                    mFrequency = "" + result.frequency;
                    break;
                }
            }
        }
        return mFrequency;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Warns that the current Wi-Fi is on the 5 GHz band, which the device does not support.
     */
    private void reminderToast(){
        Toast.makeText(getActivity(), "当前WIFI是5G频段，音箱暂不支持", Toast.LENGTH_SHORT).show();
    }
}
