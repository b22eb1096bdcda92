/*
 * Offers a single button that asks the server to switch off the alert scene mode for the current
 * device. A SceneMode built from the global UDID, with type "alertMode" and open set to false, is
 * sent through the shared UserRequestClient. The callback reports success or failure with a short
 * toast.
 */
package com.altemex.athena.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;

public class TestActivity extends Activity {

    private UserRequestClient mRequestClient;
    private Button mBtStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Obtained once in onCreate and reused for every button press.
        mRequestClient = UserRequestClient.getInstance(this);
        mBtStop = (Button) findViewById(R.id.bt_stop);
        mBtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlertModeAlarm();
            }
        });
    }

    /**
     * Both callbacks only show a toast and change no state on this screen, so pressing again
     * simply resends the same request.
     */
    public void stopAlertModeAlarm() {
        SceneMode sceneMode = new SceneMode();
        sceneMode.setUdid(AppGlobalConstant.getUDID());
        sceneMode.setSceneType("alertMode");
        sceneMode.setOpen(false);
        mRequestClient.setSceneMode(this, sceneMode, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                Toast.makeText(TestActivity.this, "警戒模式关闭成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                Toast.makeText(TestActivity.this, "警戒模式关闭失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
