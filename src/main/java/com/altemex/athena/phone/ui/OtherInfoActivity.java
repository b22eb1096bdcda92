/*
 * Shows a form with four free-text profile fields (occupation, education, city, work address) and
 * uploads them. The fields are pre-filled from a JSON profile passed in the launching intent. On
 * OK, one outgoing profile is built from the incoming profile's nickname, sex, birthday and
 * constellation plus the four trimmed field values, and sent through UserRequestClient. Upload
 * success and upload failure both show a toast and close the screen. onCreate runs initViews
 * before initEvents and initDatas, because both of those dereference the views it looks up.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;

import java.util.ArrayList;

public class OtherInfoActivity extends BaseActivity {
    public final static String INFOS_KEY = "com.altemex.athena.INFOS_KEY";
    private ArrayList<String> infosList;

    private EditText mEtOtherInfoProfession;
    private EditText mEtOtherInfoEdu;
    private EditText mEtOtherInfoRegion;
    private EditText mEtOtherInfoWorkLocation;
    /**
     * Outgoing profile, created once in onCreate and reused, so a second OK press overwrites the
     * same object's fields rather than starting fresh.
     */
    private UserProfileInfo profileInfo;
    /**
     * Profile parsed from the launching intent. It stays null when the extra is empty or Gson
     * yields null, and then OK uploads only the four edited fields.
     */
    private UserProfileInfo info;
    private UserRequestClient requestClient;
    private ImageView mImOtherInfoBack;
    private Button mBtOtherInfoOk;

    public OtherInfoActivity() {
        infosList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);
        requestClient = UserRequestClient.getInstance(OtherInfoActivity.this);
        profileInfo = new UserProfileInfo();
        initViews();
        initEvents();
        initDatas();

    }

    private void initViews() {
        mBtOtherInfoOk = (Button) findViewById(R.id.bt_other_info_ok);
        mEtOtherInfoProfession = (EditText) findViewById(R.id.et_other_info_profession);
        mEtOtherInfoEdu = (EditText) findViewById(R.id.et_other_info_edu);
        mEtOtherInfoRegion = (EditText) findViewById(R.id.et_other_info_region);
        mEtOtherInfoWorkLocation = (EditText) findViewById(R.id.et_other_info_work_location);
        mImOtherInfoBack = (ImageView) findViewById(R.id.im_other_info_back);
    }

    private void initEvents() {
        mBtOtherInfoOk.setOnClickListener(this);
        mImOtherInfoBack.setOnClickListener(this);
    }

    private void initDatas() {
        // Assumes the launching intent carries an extras bundle; the value under this key is cast
        // to String and read as UserProfileInfo JSON.
        String userInfoJson = (String) this.getIntent().getExtras().get("extra_userinfo_key");
        if (!TextUtils.isEmpty(userInfoJson)) {
            Gson gson = new Gson();
            info = gson.fromJson(userInfoJson, UserProfileInfo.class);
            if (info != null) {
                String occupation = info.getOccupation();
                String education = info.getEducation();
                String city = info.getCity();
                String workAddress = info.getWorkAddress();

                // A null or empty incoming value leaves the field with whatever text the layout
                // gives it.
                if (!TextUtils.isEmpty(occupation)) {
                    mEtOtherInfoProfession.setText(occupation);
                }
                if (!TextUtils.isEmpty(education)) {
                    mEtOtherInfoEdu.setText(education);
                }
                if (!TextUtils.isEmpty(city)) {
                    mEtOtherInfoRegion.setText(city);
                }
                if (!TextUtils.isEmpty(workAddress)) {
                    mEtOtherInfoWorkLocation.setText(workAddress);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.im_other_info_back:
                this.finish();
                break;
            case R.id.bt_other_info_ok:
                infosList.clear();
                // Trimming turns input made only of spaces into an empty string, and "  Engineer "
                // into "Engineer".
                String profession = mEtOtherInfoProfession.getText().toString().trim();
                String education = mEtOtherInfoEdu.getText().toString().trim();
                String region = mEtOtherInfoRegion.getText().toString().trim();
                String workLocation = mEtOtherInfoWorkLocation.getText().toString().trim();
                if (info != null) {
                    // A value the incoming profile lacks stays null, so it is not uploaded.
                    profileInfo.setNickName(info.getNickName());
                    profileInfo.setSex(info.getSex());
                    profileInfo.setBirthday(info.getBirthday());
                    profileInfo.setConstellation(info.getConstellation());
                }
                // The trimmed text is never null, so appending "" changes nothing. A field the
                // user cleared is sent as an empty string.
                profileInfo.setOccupation(profession + "");
                profileInfo.setEducation(education + "");
                profileInfo.setCity(region + "");
                profileInfo.setWorkAddress(workLocation + "");

                uploadUserInfo(profileInfo);

                break;

            default:
                break;
        }
    }

    private void uploadUserInfo(UserProfileInfo profileInfo) {
        // Both callbacks finish the activity, so after a failed upload the entered text is
        // discarded along with the screen.
        requestClient.reportUserInfo(OtherInfoActivity.this, profileInfo, new HttpCallBack() {

            @Override
            public void onSuccess(BsResponse response) {
                Toast.makeText(OtherInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                OtherInfoActivity.this.finish();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                Toast.makeText(OtherInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                OtherInfoActivity.this.finish();
            }
        });
    }
}
