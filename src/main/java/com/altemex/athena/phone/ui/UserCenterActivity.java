/*
 * Lets the user view, edit and upload a profile of nickname, sex, birthday and constellation. Each
 * time the screen starts it fetches the profile. The first reply fills the fields, and every reply
 * is kept as JSON for the other-info screen. That screen is opened for a result that adds
 * occupation, education, city and work address to the same profile object. Picking a birthday also
 * sets the constellation, which can then be changed in a popup list with single selection. The
 * confirm button copies the fields into the profile and uploads it, closing the screen on success.
 */
package com.altemex.athena.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.StarItem;
import com.altemex.athena.phone.message.bean.UserInfo;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: UserCenterActivity
 * @Description: 个人中心页面
 */
public class UserCenterActivity extends BaseActivity implements Handler.Callback {
    private static final String TAG = "UserCenterActivity";
        // 其他信息输入界面
    public static final String EXTRA_USERINFO_KEY = "extra_userinfo_key";
    /**
     * Request code that onActivityResult matches to recognise the reply from the other-info
     * screen.
     */
    private static final int REQUEST_CODE_OTHER_INFO = 0;
    private LinearLayout mParent;
    private ImageView mImgback;
    private Button mBtUserSure;
    private Handler handler;
    private LinearLayout mInputOtherUserInfo;
    private EditText mEtUserCenterNickname;
    private TextView mTvUserCenterSex;
    private TextView mTvUserCenterBirth;
    private TextView mTvUserCenterConstellation;
    private StarAdapter starAdapter;

    private UserRequestClient requestClient;
    private List<StarItem> starList = new ArrayList<StarItem>();

    private UserInfo userInfo = new UserInfo();
    /**
     * Profile sent by the confirm button; it keeps the other-info results across visits and
     * receives the field values copied on confirm.
     */
    private UserProfileInfo profileInfo = new UserProfileInfo();
    /**
     * Day of each month, January first, on which the next sign begins; getConstellation indexes it
     * by month minus one.
     */
    private int[] dayArr = new int[] {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};// 两个星座分割日
    /**
     * Thirteen names, one more than the months, so a late-December day can read index 12 and wrap
     * to the same sign as early January.
     */
    private String[] constellationArr = new String[] {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    // json
    private String userInfoJson;

    /**
     * Expects a month from 1 to 12. Before the split day it returns the name at the month's own
     * index, otherwise the next one. Example: month 3 with day 20 reads dayArr[2] = 21, and 20 is
     * before the split, so it returns constellationArr[2]; day 21 returns constellationArr[3]. A
     * month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
     */
    public String getConstellation(int month, int day) {
        return day < dayArr[month - 1] ? constellationArr[month - 1] : constellationArr[month];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // The views must be looked up before initEvents attaches listeners to them; otherwise
        // those calls would run on null fields.
        initViews();
        initEvents();
        initDatas();

        // The client is created here because getUserInfo, called from onStart after onCreate,
        // depends on it.
        requestClient = UserRequestClient.getInstance(this);
        handler = new Handler(this);
    }

    private void initViews() {
        mParent = (LinearLayout) findViewById(R.id.parent);
        mImgback = (ImageView) findViewById(R.id.ima_back);
        mBtUserSure = (Button) findViewById(R.id.bt_ok);
        mInputOtherUserInfo = (LinearLayout) findViewById(R.id.input_other_user_info);
        mEtUserCenterNickname = (EditText) findViewById(R.id.et_user_center_nickname);
        mTvUserCenterSex = (TextView) findViewById(R.id.tv_user_center_sex);
        mTvUserCenterBirth = (TextView) findViewById(R.id.tv_user_center_birth);
        mTvUserCenterConstellation = (TextView) findViewById(R.id.tv_user_center_constellation);
    }

    /**
     * Returning false consumes nothing and leaves any message to the Handler's own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void initEvents() {
        // Every listener is this activity, so all clicks arrive in onClick and are told apart by
        // view id.
        mImgback.setOnClickListener(this);
        mBtUserSure.setOnClickListener(this);
        mInputOtherUserInfo.setOnClickListener(this);
        mTvUserCenterSex.setOnClickListener(this);
        mTvUserCenterBirth.setOnClickListener(this);
        mTvUserCenterConstellation.setOnClickListener(this);
    }

    /**
     * The order here sets the popup's row order and the indexes that getStarChecked returns. The
     * first sign starts checked, so the confirm button has a selection even if the user never taps
     * a row.
     */
    private void initDatas() {
        starList.add(new StarItem("白羊座", true));
        starList.add(new StarItem("金牛座", false));
        starList.add(new StarItem("双子座", false));
        starList.add(new StarItem("巨蟹座", false));
        starList.add(new StarItem("狮子座", false));
        starList.add(new StarItem("处女座", false));
        starList.add(new StarItem("天秤座", false));
        starList.add(new StarItem("天蝎座", false));
        starList.add(new StarItem("射手座", false));
        starList.add(new StarItem("摩羯座", false));
        starList.add(new StarItem("水瓶座", false));
        starList.add(new StarItem("双鱼座", false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so every return to this screen refetches. Only the
        // first reply fills the fields; a later one renews the JSON passed to the other-info
        // screen and leaves the user's edits in place.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // The click is passed to BaseActivity first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ima_back:
                finish();
                break;
            case R.id.tv_user_center_sex:// 性别选择
                showGenderSelector();
                break;
            case R.id.tv_user_center_birth:// 出生年月
                showBirthSelector();
                break;
            case R.id.tv_user_center_constellation:// 星座:由年月日更改
                showConstellationSelector();
                break;
            case R.id.input_other_user_info:// 其他信息输入,跳转到另一界面
                Intent otherInfoIntent = new Intent(this, OtherInfoActivity.class);
                // Hands over the JSON from the latest successful fetch; it is null if no fetch has
                // succeeded yet.
                otherInfoIntent.putExtra(EXTRA_USERINFO_KEY, userInfoJson);
                startActivityForResult(otherInfoIntent, REQUEST_CODE_OTHER_INFO);
                break;
            case R.id.bt_ok:// 信息上传
                String nickname = getViewContent(mEtUserCenterNickname);
               // The nickname is saved locally before the upload, so it stays stored even when the
               // upload fails.
               SharedPerferenceUtil.setUserNickname(nickname);
                String birthday = getViewContent(mTvUserCenterBirth);
                String sex = getViewContent(mTvUserCenterSex);
                String star = getViewContent(mTvUserCenterConstellation);
                profileInfo.setNickName(nickname);
                profileInfo.setSex(sex);
                profileInfo.setBirthday(birthday);
                profileInfo.setConstellation(star);
                // profileInfo still holds the occupation, education, city and work address set in
                // onActivityResult, so those go up in the same request once the other screen has
                // returned them.
                uploadUserInfo(profileInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code or a null intent leaves the profile unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_OTHER_INFO && data != null) {
                // The list is read by position as occupation, education, city and then work
                // address, so it must have at least four entries.
                ArrayList<String> otherInfosList = data.getStringArrayListExtra("com.altemex.athena.INFOS_KEY");
                profileInfo.setOccupation(otherInfosList.get(0));
                profileInfo.setEducation(otherInfosList.get(1));
                profileInfo.setCity(otherInfosList.get(2));
                profileInfo.setWorkAddress(otherInfosList.get(3));
            }
        }
    }

    /**
     * EditText is a subclass of TextView, so it has to be tested first. Only the nickname field is
     * trimmed, and any view that is not a TextView yields null.
     */
    private String getViewContent(View view) {
        String viewContent = null;
        if (view instanceof EditText) {
            viewContent = ((EditText) view).getText().toString().trim();
        } else if (view instanceof TextView) {
            viewContent = ((TextView) view).getText().toString();
        }
        return viewContent;
    }

    private String getContent(int resId) {
        return getResources().getString(resId);
    }

    // 用户性别选择 dialog
    private void showGenderSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] strarr = {"男", "女"};
        builder.setItems(strarr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in strarr, so 0 and 1 map to the two labels.
                if (which == 0) {
                    mTvUserCenterSex.setText("男");
                } else if (which == 1) {
                    mTvUserCenterSex.setText("女");
                }
            }
        });
        builder.show();
    }

    // 用户生日选择 dialog
    private void showBirthSelector() {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth) {
                        // 设置选择时间不能大于当前时间
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.MONTH is zero-based like monthOfYear, so the two compare
                        // directly; only the displayed text and getConstellation add one.
                        int currentYear = calendar.get(Calendar.YEAR);
                        int currentMonth = calendar.get(Calendar.MONTH);
                        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                        // A date later than today only shows a toast and leaves both fields as
                        // they were; today itself is accepted.
                        if (year > currentYear) { // 年份＞当前年份
                            Toast.makeText(UserCenterActivity.this, R.string.out_of_date, Toast.LENGTH_SHORT)
                                    .show();
                        } else if (year == currentYear) { // 年份=当前年份
                            if (monthOfYear > currentMonth) { // 月份＞当前月份
                                Toast.makeText(UserCenterActivity.this, R.string.out_of_date, Toast.LENGTH_SHORT)
                                        .show();
                            } else if (monthOfYear == currentMonth) { // 月份＝当前月份
                                if (dayOfMonth > currentDay) { // 天＞当前-不保存，提示
                                    Toast.makeText(UserCenterActivity.this, R.string.out_of_date, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // 天＜=当前，保存
                                    mTvUserCenterBirth
                                            .setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                    // 根据年月日设置星座
                                    mTvUserCenterConstellation.setText(getConstellation(monthOfYear + 1, dayOfMonth));
                                }
                            } else {
                                // 月份＜当前月份
                                mTvUserCenterBirth
                                        .setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                // The birth text is written unpadded as year-month-day, and the
                                // sign comes from the one-based month. For example, picker month 2
                                // with day 5 ends in "-3-5" and calls getConstellation(3, 5).
                                mTvUserCenterConstellation.setText(getConstellation(monthOfYear + 1, dayOfMonth));
                            }
                        } else {
                            // Any earlier year is accepted with no month or day check.
                            mTvUserCenterBirth
                                    .setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            mTvUserCenterConstellation.setText(getConstellation(monthOfYear + 1, dayOfMonth));
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
        datePickerDialog.show();
    }

    // 用户星座选择-根据生日自动填入，用户也可以再次选择修改
    private void showConstellationSelector() {
        // Each opening inflates a new layout, popup and adapter, but all of them share starList,
        // so the check left by the previous opening shows again.
        View view = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.pop_constellation_selector,
                null);// 加载布局文件
        ListView lvStars = (ListView) view.findViewById(R.id.lv_stars);
        Button mBtOk = (Button) view.findViewById(R.id.bt_ok);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);// 得到popwindow对象
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        starAdapter = new StarAdapter(UserCenterActivity.this, starList);
        lvStars.setAdapter(starAdapter);
        lvStars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Clearing every flag before setting the tapped one keeps at most one sign
                // checked.
                setStarCheckFalse();
                starList.get(position).setChecked(true);
                starAdapter.notifyDataSetChanged();
            }
        });
        mBtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no sign is checked, getStarChecked falls back to index 0, the first sign in
                // starList.
                int index = getStarChecked();
                String s = starList.get(index).getName();
                mTvUserCenterConstellation.setText(s);
                pop.dismiss();
            }
        });
        // Shown centred over this screen's root layout.
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
    }

    private void setStarCheckFalse() {
        for (StarItem s : starList) {
            s.setChecked(false);
        }
    }

    /**
     * Scans in list order and returns 0 when no item is checked.
     */
    private int getStarChecked() {
        for (StarItem s : starList) {
            if (s.isChecked()) {
                return starList.indexOf(s);
            }
        }
        return 0;
    }

    /**
     * 上传用户信息
     */
    private void uploadUserInfo(UserProfileInfo profileInfo) {
        // On success it shows a toast and finishes the screen. On failure it shows a toast and
        // keeps the edits, so the user can confirm again.
        requestClient.reportUserInfo(UserCenterActivity.this, profileInfo, new HttpCallBack() {

            @Override
            public void onSuccess(BsResponse response) {
                Toast.makeText(UserCenterActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(int errorCode,
                               BsResponse response) {
                Toast.makeText(UserCenterActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 拉取用户信息
     */
    private void getUserInfo() {
        requestClient.getUserInfo(UserCenterActivity.this, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                LogMgr.d(TAG, "get user info success");
                // This local variable shadows the field, so the profile that the confirm button
                // uploads is not replaced by the reply.
                UserProfileInfo profileInfo = response.getEntity(UserProfileInfo.class);
               Gson gson=new Gson();
                // The check must read userInfoJson before it is reassigned; it is null only until
                // the first successful reply.
                boolean refetched = userInfoJson != null;
                userInfoJson = gson.toJson(profileInfo);
                if (refetched) {
                    return;
                }
                String nickName = profileInfo.getNickName();
                String sex = profileInfo.getSex();
                String birthday = profileInfo.getBirthday();
                String constellation = profileInfo.getConstellation();
                // An empty server value leaves whatever the view already shows.
                if (!TextUtils.isEmpty(nickName)) {
                    mEtUserCenterNickname.setText(nickName);
                }
                if (!TextUtils.isEmpty(sex)) {
                    mTvUserCenterSex.setText(sex);
                }
                if (!TextUtils.isEmpty(birthday)) {
                    mTvUserCenterBirth.setText(birthday);
                }
                if (!TextUtils.isEmpty(constellation)) {
                    mTvUserCenterConstellation.setText(constellation);
                }
            }

            @Override
            public void onFail(int errorCode,
                               BsResponse response) {
                // A failed fetch is only logged; the fields keep what they show and userInfoJson
                // stays as it was.
                LogMgr.d(TAG, "get user info fail");
            }
        });
    }

    /**
     * Binds starList to view_item_stars rows, showing each sign's name with a selected or
     * unselected dot according to its checked flag.
     */
    private class StarAdapter extends BaseAdapter {
        private Context context;
        private List<StarItem> starItemList;

        public StarAdapter(Context context, List<StarItem> starItemList) {
            this.context = context;
            this.starItemList = starItemList;
        }

        @Override
        public int getCount() {
            return starItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return starItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StarItem item = (StarItem) getItem(position);
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the ViewHolder stored as the row's tag saves
            // the findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_stars, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_star_name);
                viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check_collect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(item.getName());
            // Both branches set the image because a reused row still shows the dot of the item it
            // held before.
            if (item.isChecked()) {
                viewHolder.ivCheck.setImageResource(R.drawable.button_point_selected);
            } else {
                viewHolder.ivCheck.setImageResource(R.drawable.button_point);
            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView ivCheck;
        }

    }

}
