/*
 * The nickname field is pre-filled from shared preferences, and the location field starts empty.
 * The OK button wraps both texts and the device UDID in a DeviceSummaryInfo and hands it to the
 * DeviceStateMgr taken from the shared DataChannelManager. The reply arrives later through the
 * registered listener, not from the call itself.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.ChannelMgrListener;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.message.bean.DeviceSummaryInfo;
import com.altemex.athena.phone.message.devicelayer.DeviceStateMgr;
import com.altemex.athena.phone.message.service.ActionResponse;
import com.altemex.athena.phone.util.SharedPerferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the device nickname and location, sent to the robot over the data channel; closes itself
 * once the channel reports a response with status 0.
 */
public class ModifyNickNameActivity extends BaseActivity implements OnClickListener
{
    EditText edit_nick_name, edit_location;
    ImageView ima_clear_name, ima_clear_location, ima_back;
    Button btn_modifi_ok;
    /**
     * Used only to pre-fill the nickname field. The OK handler reads fresh values into locals with
     * the same names.
     */
    String nickName;
    String deviceLocation;
    private DeviceStateMgr deviceStateMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);

        nickName = SharedPerferenceUtil.getUserNickname();
        initView();
        // The listener is registered here and removed on a status-0 response or in onDestroy.
        channelManager = DataChannelManager.getDataChannelManager(this);
        channelManager.registerListener(listener);
        deviceStateMgr = channelManager.getDeviceStateMgr();
    }

    private void initView()
    {
        edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
        edit_nick_name.setText(nickName);
        edit_location = (EditText) findViewById(R.id.edit_location);
        ima_back = (ImageView) findViewById(R.id.ima_back);
        ima_clear_name = (ImageView) findViewById(R.id.ima_clear_name);
        ima_clear_location = (ImageView) findViewById(R.id.ima_clear_location);
        btn_modifi_ok = (Button) findViewById(R.id.btn_modifi_ok);

        ima_back.setOnClickListener(this);
        ima_clear_name.setOnClickListener(this);
        ima_clear_location.setOnClickListener(this);
        btn_modifi_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ima_back:
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.ima_clear_name:
            edit_nick_name.setText(null);
            break;
        case R.id.ima_clear_location:
            edit_location.setText(null);
            break;
        case R.id.btn_modifi_ok:
            String nickName = edit_nick_name.getText().toString();
            String deviceLocation = edit_location.getText().toString();
            modifyDeviceSummaryInfo(nickName, deviceLocation);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        channelManager.unRegisterListener(listener);
    }

    private void modifyDeviceSummaryInfo(String nickName,String environmentLocation)
    {
        // The typed texts are sent as they are, including empty strings. The UDID comes from
        // AppGlobalConstant.
        DeviceSummaryInfo info = new DeviceSummaryInfo(nickName, environmentLocation);
        info.setUdid(AppGlobalConstant.getUDID());
        deviceStateMgr.modifyDeviceSummary(info);
    }

    public boolean matchWakeUpWord(String DeviceNickName)
    {
        // Matches only a whole string of two or three characters in the range U+4E00 to U+9FA5.
        // For example, a three-character Chinese name matches, while "ab" or a four-character name
        // does not.
        Pattern p = Pattern.compile("^[\\u4e00-\\u9fa5]{2,3}$");
        Matcher m = p.matcher(DeviceNickName);
        return m.matches();
    }

    private DataChannelManager channelManager;
    private ChannelMgrListener listener = new ChannelMgrListener() {

        @Override
        public void onChannelResponseResult(ActionResponse actionResponse)
        {
            // Only status 0 unregisters and closes; other statuses leave the screen and listener
            // in place until the screen is destroyed.
            if (actionResponse.getActionStatus() == 0)
            {
                // Unregistering before finishing stops any further responses from reaching a
                // closing screen.
                channelManager.unRegisterListener(listener);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

        }
    };
}
