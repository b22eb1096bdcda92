/*
 * Alert-mode screen: lists emergency contacts and offers a switch that asks the server to turn
 * alert mode off, with a toast for the result. The contact list is built locally in
 * getEmergencyContacts and is not fetched from the server. onCreate sets the layout, gets the
 * request client, then finds the views, wires them and fills the list, in that order, since each
 * step uses the fields set by the one before.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.ContactAdapter;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.bean.EmergencyContact;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 警戒提醒页面
 */
public class WarnModeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRlBack;
    private ListView mLvContact;
    private ImageView mIvSwitch;
    private UserRequestClient mRequestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn_mode);
        // Obtained before the views are wired, so a switch tap always finds the client set.
        mRequestClient = UserRequestClient.getInstance(this);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mRlBack = (RelativeLayout) findViewById(R.id.rl_back);
        mLvContact = (ListView) findViewById(R.id.lv_contact);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
    }

    private void initEvents() {
        mRlBack.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
    }

    private void initDatas() {
        List<EmergencyContact> emergencyContacts = getEmergencyContacts();
        // The adapter gets the list built just above and shows its two entries.
        ContactAdapter contactAdapter = new ContactAdapter(WarnModeActivity.this, emergencyContacts);
        mLvContact.setAdapter(contactAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_switch:
                // Each tap sends the same off request; the switch icon is not changed here.
                stopAlertModeAlarm();
                break;
            default:
                break;
        }
    }

    /**
     * 获取紧急联系人
     */
    private List<EmergencyContact> getEmergencyContacts() {
        List<EmergencyContact> list = new ArrayList<>();
        EmergencyContact contact1 = new EmergencyContact("老三", "188****0101");
        EmergencyContact contact2 = new EmergencyContact("海五", "136****6666");
        list.add(contact1);
        list.add(contact2);
        return list;
    }

    /**
     * 关闭警戒模式
     */
    public void stopAlertModeAlarm() {
        SceneMode sceneMode = new SceneMode();
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        sceneMode.setSceneType("alertMode");
        sceneMode.setOpen(false);
        mRequestClient.setSceneMode(WarnModeActivity.this, sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                Toast.makeText(WarnModeActivity.this, "警戒模式关闭成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                Toast.makeText(WarnModeActivity.this, "警戒模式关闭失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
