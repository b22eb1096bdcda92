/*
 * Edits the night-mode setting: an on/off switch plus start and end times, loaded from the server
 * when the screen opens and sent back on save. The switch state lives in shared preferences, and
 * each tap writes it at once. The times are held only as the text of two TextViews in HH:mm form,
 * filled by updateInfo from the server or by the time-picker popup. Save reads both back and posts
 * a nightMode scene for this device's UDID. A waiting dialog is shown before each request and
 * cancelled in its callbacks.
 */
package com.altemex.athena.phone.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;

/**
 * 夜间模式设置
 */
public class NightModeActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout                  mRlBack;
    private TextView                        mTvSave;
    private ImageView                       mIvSwitch;
    private LinearLayout                    mParent;
    private RelativeLayout                  mRlStartTime;
    private RelativeLayout                  mRlEndTime;
    private TextView                        mTvStartTime;
    private TextView                        mTvEndTime;
    private LinearLayout                    mLlTimeSetting;
    private WaittingDialog                  waitDialog;
    private UserRequestClient               requestClient;
    private boolean temp_flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_mode);
        requestClient = UserRequestClient.getInstance(this);
        initViews();
        initEvents();
        getNightTimeFromServer();
    }

    private void initViews() {
        mIvSwitch = (ImageView)findViewById(R.id.iv_switch);
        mRlBack   = (RelativeLayout)findViewById(R.id.rl_back);
        mTvSave   = (TextView)findViewById(R.id.tv_save);
        mParent   = (LinearLayout)findViewById(R.id.parent);
        mRlStartTime = (RelativeLayout)findViewById(R.id.rl_start_time);
        mRlEndTime   = (RelativeLayout)findViewById(R.id.rl_end_time);
        mTvStartTime = (TextView)findViewById(R.id.tv_start_time);
        mTvEndTime   = (TextView)findViewById(R.id.tv_end_time);
        mLlTimeSetting   = (LinearLayout)findViewById(R.id.ll_time_setting);
        // The time rows start visible and are hidden only when the stored flag is off; the server
        // reply in updateInfo may change both again.
        mLlTimeSetting.setVisibility(View.VISIBLE);
        boolean nightModeEnable = SharedPerferenceUtil.getNightModeEnable(this);
        if(nightModeEnable){
            mIvSwitch.setImageResource(R.drawable.icon_open);
        } else {
            mIvSwitch.setImageResource(R.drawable.icon_close);
            mLlTimeSetting.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        mIvSwitch.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mRlStartTime.setOnClickListener(this);
        mRlEndTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_save:
                showProgressDialog(this);
                // Sends the stored flag, which the switch case has already updated, and the time
                // texts as shown; the empty-string prefix turns each CharSequence into a String.
                boolean isOpen = SharedPerferenceUtil.getNightModeEnable(this);
                String startTime = ""+mTvStartTime.getText();
                String endTime = ""+mTvEndTime.getText();
                setNightTimeToServer(isOpen,startTime,endTime);
                break;
            case R.id.iv_switch:
                boolean nightModeEnable = SharedPerferenceUtil.getNightModeEnable(this);
                // Each tap flips the stored flag and the view together, so the preference, not the
                // image, is what save sends.
                if(nightModeEnable){
                    mIvSwitch.setImageResource(R.drawable.icon_close);
                    mLlTimeSetting.setVisibility(View.GONE);
                    SharedPerferenceUtil.setNightModeEnable(false);
                } else {
                    mIvSwitch.setImageResource(R.drawable.icon_open);
                    mLlTimeSetting.setVisibility(View.VISIBLE);
                    SharedPerferenceUtil.setNightModeEnable(true);
                }
                break;
            case R.id.rl_start_time:
                // Only the end time is checked against the start time; any start time is accepted
                // as picked.
                showTimeSelectorPop(mTvStartTime,false);
                break;
            case R.id.rl_end_time:
                showTimeSelectorPop(mTvEndTime,true);
                break;
        }
    }

    private void showProgressDialog(Context context) {
        WaittingDialog.Builder builder = new WaittingDialog.Builder(context);
        builder.setText(getString(R.string.loading_progress));
        // Kept in waitDialog so the request callbacks can cancel it through cancleProgressDialog.
        waitDialog = builder.create();
        waitDialog.show();
    }

    private void cancleProgressDialog() {
        if(waitDialog!=null){
            waitDialog.cancel();
            // Clearing the field makes a second call do nothing.
            waitDialog = null;
        }
    }

    public void setNightTimeToServer(boolean isOpen,String startTime,String stopTime){
        SceneMode sceneMode = new SceneMode();
        sceneMode.setSceneType("nightMode");
        sceneMode.setOpen(isOpen);
        sceneMode.setStartTime(startTime);
        sceneMode.setStopTime(stopTime);
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        // On success the dialog is cancelled and the activity finishes; on failure it stays open
        // so the user can save again.
        requestClient.setSceneMode(this, sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                cancleProgressDialog();
                Toast.makeText(NightModeActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                cancleProgressDialog();
                Toast.makeText(NightModeActivity.this,"设置失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getNightTimeFromServer(){
        showProgressDialog(this);
        requestClient.getSceneModeTriggerAction("nightMode", new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                cancleProgressDialog();
                SceneMode modeResult = response.getEntity(SceneMode.class);
                // A null entity leaves the switch, the rows and the stored flag as initViews set
                // them.
                if(modeResult!=null){
                    updateInfo(modeResult.isOpen(),modeResult.getStartTime(),modeResult.getStopTime());
                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                // On failure the screen keeps the locally stored switch state and the times
                // already shown.
                cancleProgressDialog();
                Toast.makeText(NightModeActivity.this,"设置失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateInfo(boolean isOpen,String startTime,String stopTime){
        // The server's open flag overrides the stored preference, so after loading, the switch and
        // its rows follow the server.
        if(!isOpen){
            mIvSwitch.setImageResource(R.drawable.icon_close);
            mLlTimeSetting.setVisibility(View.GONE);
            SharedPerferenceUtil.setNightModeEnable(false);
        } else {
            mIvSwitch.setImageResource(R.drawable.icon_open);
            mLlTimeSetting.setVisibility(View.VISIBLE);
            SharedPerferenceUtil.setNightModeEnable(true);
        }
        // The settings screen once sent "HH-mm"; this screen shows and sends "HH:mm".
        if (startTime != null) mTvStartTime.setText(startTime.replace("-", ":"));
        // A null time keeps the current text. Turning dashes into colons lets checkLegal split the
        // start time; for example 22-30 becomes 22:30.
        if (stopTime != null) mTvEndTime.setText(stopTime.replace("-", ":"));
    }

    private void showTimeSelectorPop(final TextView textView, final boolean isCheckTime){
        View   view = LayoutInflater.from(this).inflate(R.layout.pop_time_selector, null);
        final TimePicker timePicker = (TimePicker)view.findViewById(R.id.time_picker);
        Button btTimePicker = (Button)view.findViewById(R.id.bt_time_picker_ok);
        // A new popup is built on each tap; setFocusable lets it take key input away from the
        // activity while shown.
        final PopupWindow pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        btTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gives the hour as 0 to 23 and the minute as 0 to 59.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                boolean isLegal = true;
                if(isCheckTime){
                    isLegal = checkLegal(timePicker);
                }
                // An illegal end time keeps the popup open with a toast, and the TextView is left
                // unchanged.
                if(isLegal){
                    setTimeText(textView,hour,minute);
                    pop.dismiss();
                } else {
                    Utils.showToast(NightModeActivity.this, R.string.set_correct_time);
                }
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    private void setTimeText(TextView textView, int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        // Pads hour and minute to two digits: 7 and 5 give 07:05, while 22 and 30 give 22:30. This
        // is the HH:mm form that checkLegal parses and that save sends.
        if(hour<10){
            sb.append("0"+hour+":");
        } else {
            sb.append(hour+":");
        }
        if(minute<10){
            sb.append("0"+minute);
        } else {
            sb.append(minute);
        }
        textView.setText(sb.toString());
    }

    /**
     * 校验开始时间和结束时间是否合法(结束时间不能等于开始时间)
     */
    private boolean checkLegal(TimePicker timePicker) {
        // Requires the start text to be two numbers separated by a colon, as setTimeText and
        // updateInfo write it. Only an exact match is rejected: start 22:00 with the picker at
        // 22:00 returns false, while the picker at 06:00 returns true even though it is earlier.
        boolean isLegal = false;
        String startTime = mTvStartTime.getText().toString();
        String[] split = startTime.split(":");
        int hourStart = Integer.valueOf(split[0]);
        int minuteStart = Integer.valueOf(split[1]);
        int hourStop = timePicker.getCurrentHour();
        int minuteStop = timePicker.getCurrentMinute();
        if((hourStart == hourStop)&&(minuteStart == minuteStop)){
            isLegal = false;
        } else {
            isLegal = true;
        }
        return isLegal;
    }
}
