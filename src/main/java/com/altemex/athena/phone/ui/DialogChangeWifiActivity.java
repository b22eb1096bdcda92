/*
 * Lets the user keep or change the Wi-Fi network name, enter a password, and send both to the
 * server through UserRequestClient. At start the name field shows the SSID the phone is currently
 * joined to. Tapping the name row opens the network list and starts a scan; the broadcast
 * receiver, registered only between onResume and onPause, fills the list with the scan results
 * with repeated names removed, and picking one copies its SSID into the name field and hides the
 * list. Confirming sends the name and trimmed password on a background thread and closes the
 * dialog without waiting, while the not-change option only closes it.
 */
package com.altemex.athena.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.passport.UserRequestClient;

import java.util.ArrayList;
import java.util.List;

public class DialogChangeWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button mBtWifiOk;
    private TextView mTvWifiName, mTvNotchange;
    private EditText mEtPwd;
    private RelativeLayout mRlChangeWifiName;
    private ListView mLvWifi;
    private ProgressBar mPbWait;
    /**
     * Replaced on each scan broadcast by a new list with repeated names removed, together with a
     * new WifiAdapter.
     */
    private List<ScanResult> scanResults;
    private WifiAdapter wifiAdapter;
    private WifiManager mWifiManager;
    private RelativeLayout mRlWifiList;

    private BroadcastReceiver mScanWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in onResume holds only this action, so this check passes for every
            // broadcast the receiver gets.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mPbWait.setVisibility(View.GONE);
                mLvWifi.setVisibility(View.VISIBLE);
                // Several access points can share one SSID and hidden networks report an empty
                // one, so clearSameName drops both before the list is shown.
                scanResults = mWifiManager.getScanResults();
                scanResults = clearSameName(scanResults);
                wifiAdapter = new WifiAdapter(DialogChangeWifiActivity.this, scanResults);
                mLvWifi.setAdapter(wifiAdapter);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_change_wifi);
        // Fetched before initDatas, which reads the current connection through it.
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered here and unregistered in onPause, so scan results reach the list only while
        // the activity is in the foreground and each register has one matching unregister.
        registerReceiver(mScanWifiReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mScanWifiReceiver);
    }

    private void initViews() {
        mBtWifiOk = (Button) findViewById(R.id.bt_wifi_ok);
        mTvNotchange = (TextView) findViewById(R.id.tv_not_change);
        mTvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mRlChangeWifiName = (RelativeLayout) findViewById(R.id.rl_change_wifi_name);
        mLvWifi = (ListView) findViewById(R.id.lv_wifi);
        mPbWait = (ProgressBar) findViewById(R.id.pb_wait);
        mRlWifiList = (RelativeLayout) findViewById(R.id.rl_wifi_list);
    }

    private void initEvents() {
        mBtWifiOk.setOnClickListener(this);
        mTvNotchange.setOnClickListener(this);
        mRlChangeWifiName.setOnClickListener(this);
        mLvWifi.setOnItemClickListener(this);
    }

    private void initDatas() {
        // Empty when no network is joined, which leaves the name field blank.
        final String wifi = getConnectWifiSsid();
        mTvWifiName.setText(wifi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_wifi_name:
                // The list area opens at once; the receiver hides the progress bar and shows the
                // list only when results arrive.
                mRlWifiList.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mWifiManager.startScan();
                    }
                }).start();
                break;
            case R.id.bt_wifi_ok:
                final String wifiName = mTvWifiName.getText().toString();
                final String wifiPwd = mEtPwd.getText().toString().trim();
                // With an empty name nothing is sent and the dialog stays open; an empty password
                // is still sent.
                if (!TextUtils.isEmpty(wifiName)) {
                    new Thread() {
                        @Override
                        public void run() {
                            // 保存WIFI配置信息到服务器
                            UserRequestClient.getInstance(DialogChangeWifiActivity.this).modifyConnectWifi(wifiName, wifiPwd);
                        }
                    }.start();
                    // finish runs right after the thread starts, so the request goes on without
                    // the activity waiting for its result.
                    finish();
                }
                break;
            case R.id.tv_not_change:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前连接的wifi名
     */
    private String getConnectWifiSsid() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // getSSID can return the name wrapped in double quotes, e.g. "Home" with quotes becomes
        // Home. Every quote character is removed, including any inside the name. With no network
        // joined it returns the system's unknown-SSID placeholder, which gives an empty name.
        String ssid = wifiInfo.getSSID();
        return WifiManager.UNKNOWN_SSID.equals(ssid) ? "" : ssid.replaceAll("\"", "");
    }


    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 去除扫描到重复的wifi名
     **/
    public List<ScanResult> clearSameName(List<ScanResult> list) {
        // Keeps the first result seen for each non-empty SSID in scan order; for example A, B, A
        // and an empty name become A, B. Each result is checked against the new list through
        // containName, so the work grows with the square of the list size.
        List<ScanResult> newlist = new ArrayList<>();
        for (ScanResult sr : list) {
            if (TextUtils.isEmpty(sr.SSID)) {
                continue;
            }
            if (!containName(newlist, sr.SSID)) {
                newlist.add(sr);
            }
        }
        return newlist;
    }

    public boolean containName(List<ScanResult> sr, String name) {
        // Linear search of the list built so far; empty SSIDs are skipped here too, though
        // clearSameName never adds them.
        boolean isContain = false;
        for (ScanResult scanResult : sr) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            if (scanResult.SSID.equals(name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    private class WifiAdapter extends BaseAdapter {
        private Context context;
        private List<ScanResult> scanResults;

        public WifiAdapter(Context context, List<ScanResult> scanResults) {
            this.context = context;
            this.scanResults = scanResults;
        }

        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public Object getItem(int position) {
            return scanResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanResult scanResult = (ScanResult) getItem(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_info, null);
                viewHolder.wifiname = (TextView) convertView.findViewById(R.id.wifi_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the SSID is shown, so each row in the list shows one network name.
            viewHolder.wifiname.setText(scanResult.SSID);
            return convertView;
        }

        class ViewHolder {
            TextView wifiname;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list with repeated names removed, so the SSID copied
        // is the one shown in the tapped row.
        ScanResult scanResult = (ScanResult) wifiAdapter.getItem(position);
        String ssid = scanResult.SSID;
        mTvWifiName.setText(ssid);
        // Hiding the list goes back to the name and password form; the chosen name is sent only
        // when the user confirms.
        mRlWifiList.setVisibility(View.GONE);
    }
}
