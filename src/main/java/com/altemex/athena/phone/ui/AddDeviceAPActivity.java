/*
 * Hosts a step-by-step setup flow for adding a device, with every step shown as a fragment in one
 * container. On first creation it shows either the add-device step or a "connect Wi-Fi" step,
 * depending on whether Wi-Fi is connected. After that, the steps move forward only through local
 * broadcasts: each known action sets the title and swaps in the next fragment, and the last step
 * shows a success or failure result. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.altemex.athena.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.util.NetUtils;
import com.altemex.athena.phone.util.Utils;
import com.altemex.vui.util.LogMgr;

public class AddDeviceAPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddDeviceAPActivity";
    private FragmentManager mFragmentManager;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * This receiver is the wizard's state machine. Assuming the fragments send these actions, the
     * sequence add-cube → wifi-connect → set-net → connect-AP → success/fail moves the screen
     * forward, and wifi-disconnect sends it back to the network choice step.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogMgr.d(TAG, "add device's action = " + action);
            // Computed for every broadcast but only used by the Wi-Fi disconnect branch.
            boolean isWifiConnect = NetUtils.checkWifiConnect(AddDeviceAPActivity.this);
            // Only actions listed in initLocalBroadcastReceiver reach here, so the action is never
            // null in practice; an unlisted action would match no branch.
            if (action.equals("com.altemex.athena.ACTION_ADD_CUBE_NEXT")) {
                mTvTitle.setText(R.string.title_choose_net);
                Fragment wifiConnectFragment = new WifiConnectFragment();
                switchFragment(wifiConnectFragment);

            } else if (action.equals("com.altemex.athena.ACTION_WIFI_CONNECT_NEXT")) {
                mTvTitle.setText(R.string.title_set_net);
                Fragment setNetFragment = new SetNetFragment();
                switchFragment(setNetFragment);

            } else if (action.equals("com.altemex.athena.ACTION_SET_NET_NEXT")) {
                mTvTitle.setText(R.string.title_connect);
                Fragment connectAPFragment = new ConnectAPFragment();
                switchFragment(connectAPFragment);

            } else if (action.equals("com.altemex.athena.ACTION_WIFI_DISCONNECT")) {

                // The Wi-Fi disconnect step re-checks the live connection: if Wi-Fi is back, the
                // flow returns to network choice, and otherwise the user only gets a toast and
                // stays on the current fragment.
                if (isWifiConnect) {
                    mTvTitle.setText(R.string.title_choose_net);
                    Fragment wifiConnectFragment = new WifiConnectFragment();
                    switchFragment(wifiConnectFragment);
                } else {
                    Utils.showToast(AddDeviceAPActivity.this, R.string.no_wifi_connect);
                }

            } else if (action.equals("com.altemex.athena.ACTION_CONNECT_AP_SUCCESS")) {
                // The result screen hides the title and back arrow; the system back key still
                // finishes the activity.
                mTvTitle.setVisibility(View.INVISIBLE);
                mIvBack.setVisibility(View.INVISIBLE);
                Fragment connectResultFragment = ConnectResultFragment.newInstance(true);
                switchFragment(connectResultFragment);
            } else if (action.equals("com.altemex.athena.ACTION_CONNECT_AP_FAIL")) {
                mTvTitle.setVisibility(View.INVISIBLE);
                mIvBack.setVisibility(View.INVISIBLE);
                Fragment connectResultFragment = ConnectResultFragment.newInstance(false);
                switchFragment(connectResultFragment);
            }


        }
    };

    /**
     * The receiver is registered before any fragment is added, so broadcasts sent by the first
     * fragment are not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        mFragmentManager = getSupportFragmentManager();
        mLocalBroadcastManager=LocalBroadcastManager.getInstance(this);
        initLocalBroadcastReceiver();
        initViews();
        initEvents();

        boolean isWifiConnect = NetUtils.checkWifiConnect(this);
        // After recreation the fragment manager restores the current step, so the starting
        // fragment is only added when the container is empty. Otherwise a second copy would be
        // stacked on top.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.add_device_layout);
        if (null == fragment) {
            if (isWifiConnect) {
                mTvTitle.setText(R.string.add_cube);
                fragment = new AddCubeFragment();
                // commitAllowingStateLoss avoids an exception if the commit happens after the
                // state has been saved, at the cost of possibly losing this transaction.
                mFragmentManager.beginTransaction().add(R.id.add_device_layout, fragment).commitAllowingStateLoss();
            } else {
                mTvTitle.setText(R.string.connect_wifi);
                fragment = new WifiDisconnectFragment();
                mFragmentManager.beginTransaction().add(R.id.add_device_layout, fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the local broadcast manager would
        // keep a reference to this destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    private void initLocalBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altemex.athena.ACTION_ADD_CUBE_NEXT");
        intentFilter.addAction("com.altemex.athena.ACTION_WIFI_CONNECT_NEXT");
        intentFilter.addAction("com.altemex.athena.ACTION_WIFI_DISCONNECT");
        intentFilter.addAction("com.altemex.athena.ACTION_SET_NET_NEXT");
        intentFilter.addAction("com.altemex.athena.ACTION_CONNECT_AP_SUCCESS");
        intentFilter.addAction("com.altemex.athena.ACTION_CONNECT_AP_FAIL");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,intentFilter);
    }


    private void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initEvents() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * replace removes whatever step is showing, so there is no back stack and each step is created
     * fresh.
     */
    private void switchFragment(Fragment targetFragment) {
        mFragmentManager.beginTransaction()
                .replace(R.id.add_device_layout, targetFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Sets RESULT_OK before finishing, so an activity that started this one for a result sees
     * success; nothing in this class calls it.
     */
    public void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }
}
