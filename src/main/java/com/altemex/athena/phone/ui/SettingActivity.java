/*
 * A settings screen for the phone's bound device. The device section and the unbind button appear
 * when the stored connect status is true, or later when the server reports at least one bound
 * device. Edits to the nickname field go straight to shared preferences and the wake-up label; the
 * confirm button sends that nickname to the server. A night-mode popup toggles a stored flag and
 * sends a start and end time. Unbinding runs through a confirmation dialog, a progress dialog and
 * delayed handler messages, all held in the single dialog field.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.message.bean.BindDevice;
import com.altemex.athena.phone.message.bean.DeviceSummaryInfo;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;

import java.util.List;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements Handler.Callback ,TextWatcher {

    /**
     * Passed as the request tag when the bound-device list is fetched.
     */
    private static final String TAG = "SettingActivity";
    ImageView ima_back;
    RelativeLayout device_change_wifi;
    RelativeLayout device_setting_ip;
    Button unbund_device;
    LinearLayout device_setting_base;
    RelativeLayout device_common_help;
    TextView text_wifi_name;
    /**
     * Holds whichever dialog is open: first the unbind confirmation, then the progress dialog.
     * Each new dialog overwrites the reference, and dismiss() closes it and sets it to null.
     */
    Dialog dialog;
    TextView right_logout_cancle;
    Button right_logout;
    private TextView mTvSettingOk;
    private RelativeLayout mRlChangeWifi;
    private LinearLayout mParent;
    private EditText mEtDeviceNickname;
    private TextView mTvDeviceWakeUp;
    private RelativeLayout mRlOtherQuetion;
    private TextView mTvDeviceId;
    private RelativeLayout mRlNightMode;
    private RelativeLayout mRlWarnMode;
    private RelativeLayout mRlMorningCall;
    private UserRequestClient requestClient;
    private Handler mHandler;

    /**
     * Message codes the unbind callbacks post to mHandler; handleMessage branches on them.
     */
    private static final int USER_UNBIND_SUCCESS = 0; // 解绑成功
    private static final int USER_UNBIND_FAIL = -1; // 解绑失败
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initEvents and initControl use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initViews();
        initEvents();
        initControl();
        // requestClient and mHandler must exist before getBindDevices runs and before any unbind
        // click posts a message.
        requestClient = UserRequestClient.getInstance(this);
        mHandler = new Handler(this);
        // initEvents has already attached the text watcher, so the setText in initDatas fires
        // onTextChanged, which rewrites the label and the stored nickname with the same value.
        initDatas();
        getBindDevices();
    }

    private void initViews() {
        mRlChangeWifi = (RelativeLayout) findViewById(R.id.rl_change_wifi);
        mParent = (LinearLayout) findViewById(R.id.parent);
        mTvSettingOk = (TextView) findViewById(R.id.tv_setting_ok);
        mEtDeviceNickname = (EditText) findViewById(R.id.et_device_nickname);
        mTvDeviceWakeUp = (TextView) findViewById(R.id.tv_device_wake_up);
        mRlOtherQuetion = (RelativeLayout) findViewById(R.id.rl_other_question);
        mTvDeviceId = (TextView) findViewById(R.id.tv_device_id);
        mRlNightMode = (RelativeLayout) findViewById(R.id.rl_night_mode);
        mRlWarnMode = (RelativeLayout) findViewById(R.id.rl_warn_mode);
        mRlWarnMode = (RelativeLayout) findViewById(R.id.rl_warn_mode);
        mRlMorningCall = (RelativeLayout) findViewById(R.id.rl_morning_call);
        this.device_setting_base = (LinearLayout) findViewById(R.id.device_setting_base);
        this.ima_back = (ImageView) findViewById(R.id.ima_back);
        this.device_change_wifi = (RelativeLayout) findViewById(R.id.device_change_wifi);
        this.device_setting_ip = (RelativeLayout) findViewById(R.id.device_setting_ip);
        this.text_wifi_name = (TextView) findViewById(R.id.text_wifi_name);
        this.unbund_device = (Button) findViewById(R.id.unbund_device);
        // The back arrow and the unbind button register their clicks here rather than in
        // initEvents; onClick tells them apart by view id.
        this.ima_back.setOnClickListener(this);
        this.unbund_device.setOnClickListener(this);
    }

    private void initEvents() {
        mTvSettingOk.setOnClickListener(this);
        mRlChangeWifi.setOnClickListener(this);
        mRlNightMode.setOnClickListener(this);
        mRlWarnMode.setOnClickListener(this);
        mRlMorningCall.setOnClickListener(this);
        mRlOtherQuetion.setOnClickListener(this);
        // This activity is the watcher, so every edit reaches onTextChanged below.
        mEtDeviceNickname.addTextChangedListener(this);
    }

    /**
     * Loads the stored nickname and device id into the screen. The nickname is put in the edit
     * field only when it differs from the default cube string.
     */
    private void initDatas() {
        String nickname = SharedPerferenceUtil.getNickname(this);
        if (!nickname.equals(getString(R.string.cube))) {
            mEtDeviceNickname.setText(nickname);
        }
        // The label always shows 你好 followed by the stored nickname; for example, a nickname of
        // Ali gives 你好Ali.
        mTvDeviceWakeUp.setText("你好"+nickname);
        String udid = SharedPerferenceUtil.getDeviceTdid();
        mTvDeviceId.setText(""+udid);
    }

    /**
     * Sets the device section's first visibility from the stored connect status alone.
     * getBindDevices may later make the section visible even when this chose GONE.
     */
    private void initControl() {
        boolean isDeviceConnect = SharedPerferenceUtil.getDeviceConnectstatus();
        if (isDeviceConnect) {
            // The Wi-Fi name is read only in the connected case and may be null when the phone has
            // no known network.
            String wifiName = getCurrentWifi();
            text_wifi_name.setText(wifiName);
            device_setting_base.setVisibility(View.VISIBLE);
            unbund_device.setVisibility(View.VISIBLE);
        } else {
            device_setting_base.setVisibility(View.GONE);
            unbund_device.setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前手机的 wifi 名字 ssid
     */
    private String getCurrentWifi() {
        // Returns the phone's current SSID, or null when there is no connection info or the system
        // reports the unknown-SSID placeholder.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = null;
        if (wifiInfo == null) {
            ssid = null;
        } else {
            ssid = wifiInfo.getSSID();
            // getSSID returns the network name wrapped in double quotes when it is valid UTF-8, so
            // every quote is stripped; for example "\"HomeNet\"" becomes "HomeNet". The system's
            // unknown-SSID placeholder (no network joined) gives no name.
            ssid = WifiManager.UNKNOWN_SSID.equals(ssid) ? null : ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. The ids include the screen's own views and the two buttons of the
        // unbind confirmation dialog, which also send their clicks here.
        switch (view.getId()) {
            case R.id.ima_back:
                finish();
                // Plays the slide-out animation for the screen being closed.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.tv_setting_ok:
                // The sent nickname is the stored one the wake-up label shows after its "你好"
                // prefix; the location is a fixed value. finish follows at once, so the result
                // toast may appear after this screen has closed.
                pushDeviceNickInfoToServer(SharedPerferenceUtil.getNickname(this),"家庭主卧");
                finish();
                break;
            case R.id.rl_change_wifi:
                showChangeWifiDialog();
                break;
            case R.id.rl_night_mode:
                showNightModePop();
                break;
            case R.id.rl_warn_mode:
                Intent warnIntent = new Intent(this, WarnModeActivity.class);
                startActivity(warnIntent);
                break;
            case R.id.rl_morning_call:
                showSubscriber();
                break;
            case R.id.rl_other_question:
                Intent intent = new Intent();
                intent.setClass(this, CommonHelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.unbund_device:
                // 点击解绑会提示是否解绑
                dialog = new Dialog(this, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_unbind_sure);
                right_logout_cancle = (TextView) dialog
                        .findViewById(R.id.right_logout_cancle);
                right_logout = (Button) dialog.findViewById(R.id.right_logout);
                right_logout_cancle.setOnClickListener(this);
                right_logout.setOnClickListener(this);
                dialog.show();
                break;
            case R.id.right_logout:
                // Closes the confirmation first. The progress dialog below then takes the dialog
                // field, so handleMessage's dismiss closes the progress dialog.
                dismiss();
                String userToken = SharedPerferenceUtil.getAccessToken();
                // Sends the stored access token and this phone's IMEI. Both outcomes post a
                // message delayed by 300 ms, and handleMessage does the UI work.
                requestClient.startUnBindUser(this, userToken,
                        SystemUitls.getIMEI(this), new HttpCallBack() {

                            @Override
                            public void onSuccess(BsResponse bsResponse) {
                                mHandler.sendEmptyMessageDelayed(USER_UNBIND_SUCCESS, 300L);
                            }

                            @Override
                            public void onFail(int e, BsResponse errorResponse) {
                                mHandler.sendEmptyMessageDelayed(USER_UNBIND_FAIL, 300L);
                            }
                        });
                // Shown right after the request starts and stays up until a handler message
                // arrives.
                dialog = new Dialog(this, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_progress);
                dialog.show();

                break;
            case R.id.right_logout_cancle:
                dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // On success, clears the stored connect status, opens the home page and closes this
        // screen. On failure, shows a toast and stays. It returns false in both cases.
        switch (msg.what) {
            case USER_UNBIND_SUCCESS:
                dismiss();
                SharedPerferenceUtil.setDeviceConnectStatus(false);
                startActivity(new Intent(this, HomePageActivity.class));
                finish();
                break;
            case USER_UNBIND_FAIL:
                dismiss();
                Toast.makeText(SettingActivity.this,"解除失败",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Closes and forgets the dialog only while it is showing. A dialog that exists but is not
     * showing keeps its reference.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the night-mode popup. The switch icon starts from the stored flag; each tap flips the
     * stored flag; the OK button sends the current flag with both times.
     */
    private void showNightModePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_night_mode, null);
        final ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check_collect);
        Button btNightModeOk = (Button) view.findViewById(R.id.bt_night_mode_ok);
        final TextView tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        final TextView tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        final RelativeLayout rlStartTime = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        RelativeLayout rlEndTime = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        final boolean initNightModeEnable = SharedPerferenceUtil.getNightModeEnable(this);
        if (initNightModeEnable) {
            ivCheck.setImageResource(R.drawable.icon_lock7);
        } else {
            ivCheck.setImageResource(R.drawable.icon_lock1);
        }
        // A background drawable together with focus lets the popup close on an outside touch or
        // the back key.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        ivCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationDrawable anim;
                // Reads the stored flag on every tap rather than a captured local, so repeated
                // taps keep alternating correctly.
                boolean nightModeEnable = SharedPerferenceUtil.getNightModeEnable(SettingActivity.this);
                if (nightModeEnable) {
                    SharedPerferenceUtil.setNightModeEnable(false);
                    anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_switch_turn_off);
                } else {
                    SharedPerferenceUtil.setNightModeEnable(true);
                    anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_switch_turn_on);
                }
                // The animation runs from the old state's frame to the new one.
                ivCheck.setImageDrawable(anim);
                anim.start();
            }
        });


        rlStartTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker writes its result into the given label, so each row edits only
                // its own time.
                showTimeSelectorPop(tvStartTime);
            }
        });
        rlEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectorPop(tvEndTime);
            }
        });
        btNightModeOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nightModeEnable = SharedPerferenceUtil.getNightModeEnable(SettingActivity.this);
                // Colons become dashes before sending; for example, 22:30 is sent as 22-30.
                pushNightModeTimeToServer(nightModeEnable, tvStartTime.getText().toString().replace(":", "-"), tvEndTime.getText().toString().replace(":", "-"));
                pop.dismiss();
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens a time picker popup. On OK it reads the picker's hour and minute, writes them into
     * textView as HH:mm and closes.
     */
    private void showTimeSelectorPop(final TextView textView) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_time_selector, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        Button btTimePicker = (Button) view.findViewById(R.id.bt_time_picker_ok);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        btTimePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                setTimeText(textView, hour, minute);
                pop.dismiss();
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Zero-pads both parts to two digits; for example, hour 7 and minute 5 give 07:05, and hour 22
     * and minute 30 give 22:30.
     */
    private void setTimeText(TextView textView, int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0" + hour + ":");
        } else {
            sb.append(hour + ":");
        }
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }
        textView.setText(sb.toString());
    }

    /**
     * Shows the warn-mode popup; its only button closes it.
     */
    private void showWarnPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_warn_mode, null);
        Button btWarnModeOk = (Button) view.findViewById(R.id.bt_warn_mode_ok);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        btWarnModeOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the morning-call popup; its only button closes it without saving anything.
     */
    private void showSubscriber() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_subscriber, null);
        Button btWarnModeOk = (Button) view.findViewById(R.id.bt_subscriber_ok);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        btWarnModeOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Wi-Fi changes happen in a separate activity styled as a dialog.
     */
    private void showChangeWifiDialog() {
        Intent intent = new Intent(this, DialogChangeWifiActivity.class);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each edit stores the text as the nickname and updates the label. Empty text falls back to
     * the default cube string. For example, clearing the field stores that string, and initDatas
     * then leaves the field empty on the next visit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() > 0) {
            mTvDeviceWakeUp.setText("你好"+s.toString());
            SharedPerferenceUtil.setNickname(s.toString());
        } else {
            mTvDeviceWakeUp.setText("你好"+getString(R.string.cube));
            SharedPerferenceUtil.setNickname(getString(R.string.cube));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends a nightMode scene with the open flag, both dash-separated times and the device's UDID.
     * The outcome is shown only as a toast.
     */
    private void pushNightModeTimeToServer(boolean isOpen, String startTime, String stopTime) {
        SceneMode sceneMode = new SceneMode();
        sceneMode.setSceneType("nightMode");
        sceneMode.setOpen(isOpen);
        sceneMode.setStartTime(startTime);
        sceneMode.setStopTime(stopTime);
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        requestClient.setSceneMode(this, sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse bsResponse) {
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int i, BsResponse basResponse) {
                Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends an alertMode scene with just the open flag and the device's UDID, with no times.
     */
    private void pushAlterModeToServer(boolean isOpen) {
        SceneMode sceneMode = new SceneMode();
        sceneMode.setSceneType("alertMode");
        sceneMode.setOpen(isOpen);
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        requestClient.setSceneMode(this, sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse bsResponse) {
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int i, BsResponse basResponse) {
                Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the nickname and location for the device's UDID. The toast shows the result even if
     * this screen has already finished.
     */
    private void pushDeviceNickInfoToServer(String nickName,String environmentLocation) {
        DeviceSummaryInfo summaryInfo = new DeviceSummaryInfo(nickName,environmentLocation);
        summaryInfo.setUdid(AppGlobalConstant.getUDID());
        requestClient.modifyDeviceNickName(this, summaryInfo, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse bsResponse) {
                Toast.makeText(SettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int i, BsResponse basResponse) {
                Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the bound-device list. If the list holds at least one device, it shows the device
     * section and the unbind button. It never hides them, so an empty list keeps whatever
     * initControl set.
     */
    private void getBindDevices() {
        requestClient.getBindDeivces(TAG, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse bsResponse) {
                try {
                    BindDevice bindDevice = bsResponse.getEntity(BindDevice.class);
                    List<BindDevice.DevicesBean> devices = bindDevice.getDevices();
                    if (devices.size() > 0) {
                        device_setting_base.setVisibility(View.VISIBLE);
                        unbund_device.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            // A failed request changes nothing on screen.
            @Override
            public void onFail(int i, BsResponse basResponse) {
            }
        });
    }
}
