/*
 * Loads the bound smart devices from SharedPerferenceUtil and shows them in a ListView through
 * DevicesAdapter.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.DevicesAdapter;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.util.SharedPerferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity {
        private ListView mLvDevices;
        /**
         * The empty starting list is replaced in onCreate by the list loaded from storage.
         */
        private List<SmartDevice> fullDevices = new ArrayList<SmartDevice>();
        private DevicesAdapter mDevicesAdapter;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device);
            mLvDevices = (ListView)findViewById(R.id.lv_devices);
            fullDevices = SharedPerferenceUtil.getAllBindDevices(); //加载所有智能设备

            mDevicesAdapter = new DevicesAdapter(this,fullDevices);
            mLvDevices.setAdapter(mDevicesAdapter);
            // The list is made visible only when at least one device was loaded; with none, its
            // visibility stays as the layout sets it.
            if(fullDevices.size()>0){
                mLvDevices.setVisibility(View.VISIBLE);
            }

        }
}
