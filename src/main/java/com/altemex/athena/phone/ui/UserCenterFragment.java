/*
 * Shows the signed-in user's name, sends taps on the menu rows to other screens or to toasts, and
 * handles logout through a confirmation dialog. onCreate gets the request client, onCreateView
 * inflates and wires the views, and onActivityCreated fills in the data and asks the server for
 * the profile. The nickname is cached through SharedPerferenceUtil. refreshNickname shows the
 * cached nickname, or else a masked account and a server request, and a successful request stores
 * the nickname so later refreshes can skip it. The single dialog field is shared by onClick,
 * dismiss and onDestroy.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.ActivityController;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;
import com.altemex.vui.util.LogMgr;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UserCenterFragment";
    private TextView mTvUserAccount;
    private Button mBtLogOut;
    private RelativeLayout mRlUserCenter;
    //消息中心
    private RelativeLayout mRlMsgCenter;
    //闹钟提醒
    private RelativeLayout mRlAlarmNotify;
    //自定义回复
    private RelativeLayout mRlCustomizedResponse;
    //账户绑定
    private RelativeLayout mRlAccountBind;
    //常见问题
    private RelativeLayout mRlFaqHelp;
    //意见反馈
    private RelativeLayout mRlFeedback;
    //版本号
    private TextView mTvVersion;
    private View mView;
    /**
     * The logout confirmation dialog; null until the logout button is first tapped, and set back
     * to null by dismiss().
     */
    private Dialog dialog;
    /**
     * Set in onCreate, which runs before onActivityCreated and onResume, so getUserInfo always
     * finds it assigned.
     */
    private UserRequestClient requestClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestClient = UserRequestClient.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_user_center, container, false);
        // initView must run first, because initEvents sets listeners on the fields it fills.
        initView();
        initEvents();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDatas may already call getUserInfo when no nickname is cached; the call after it
        // runs regardless, so a non-empty server nickname replaces a cached one that differs.
        initDatas();
        getUserInfo();
    }

    private void initView() {
        mTvUserAccount = (TextView) mView.findViewById(R.id.tv_user_account);
        mBtLogOut = (Button) mView.findViewById(R.id.bt_login_out);
        mRlUserCenter = (RelativeLayout) mView.findViewById(R.id.rl_user_center);
        mRlMsgCenter = (RelativeLayout) mView.findViewById(R.id.rl_msg_center);
        mRlAlarmNotify = (RelativeLayout) mView.findViewById(R.id.rl_alarm_notify);
        mRlCustomizedResponse = (RelativeLayout) mView.findViewById(R.id.rl_customized_response);
        mRlAccountBind = (RelativeLayout) mView.findViewById(R.id.rl_account_bind);
        mRlFaqHelp = (RelativeLayout) mView.findViewById(R.id.rl_faq_help);
        mRlFeedback = (RelativeLayout) mView.findViewById(R.id.rl_feedback);
        mTvVersion = (TextView) mView.findViewById(R.id.tv_version);
    }

    private void initEvents() {
        mBtLogOut.setOnClickListener(this);
        mRlUserCenter.setOnClickListener(this);
        mRlMsgCenter.setOnClickListener(this);
        mRlAlarmNotify.setOnClickListener(this);
        mRlCustomizedResponse.setOnClickListener(this);
        mRlAccountBind.setOnClickListener(this);
        mRlFaqHelp.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
    }

    private void initDatas() {
        refreshNickname();
        // The version label is a fixed string, not read from the package.
        mTvVersion.setText("V2.1.6");
    }

    @Override
    public void onClick(View v) {
        // One listener covers both the fragment's rows and the dialog's two controls, since those
        // register this fragment in the bt_login_out case, so ids from both layouts are matched
        // here.
        switch (v.getId()) {
            // The logout button in the dialog uses this same listener. Logging out clears the
            // stored account, token, nickname and device ids, then opens login and closes the host.
            case R.id.bt_dialog_logout:
                SharedPerferenceUtil.setUserAccount(null);
                SharedPerferenceUtil.setFlushToken(null);
                SharedPerferenceUtil.setUserNickname(null);
                SharedPerferenceUtil.setDeviceTdid(null);
                SharedPerferenceUtil.setDeviceUdid(null);
                // The login screen is started before the host activity finishes, so the user lands
                // on login rather than on an earlier screen.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            case R.id.tv_dialog_cancle:
                dismiss();
                break;
            //个人信息
            case R.id.rl_user_center:
                Intent userCenterIntent = new Intent(getActivity(), UserCenterActivity.class);
                startActivity(userCenterIntent);
                break;
            //消息中心
            case R.id.rl_msg_center:
                Intent messageInent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(messageInent);
                break;
            //闹钟提醒
            case R.id.rl_alarm_notify:
                Intent alarmIntent = new Intent(getActivity(), AlarmReminderActivity.class);
                startActivity(alarmIntent);
                // This row both opens its screen and shows a toast with the row's title; the
                // custom reply row below does the same.
                Utils.showToast(getActivity(), "闹钟提醒");
                break;
            //自定义回复
            case R.id.rl_customized_response:
                startActivity(new Intent(getActivity(), CustomizeResponseActivity.class));
                Utils.showToast(getActivity(), "自定义回复");
                break;
            //账号绑定
            case R.id.rl_account_bind:
                // Account binding and feedback only show a toast and open no screen.
                Utils.showToast(getActivity(), "账号绑定");
                break;
            //常见问题
            case R.id.rl_faq_help:
                Intent helpIntent = new Intent(getActivity(), CommonHelpActivity.class);
                startActivity(helpIntent);
                break;
            //意见反馈
            case R.id.rl_feedback:
                Utils.showToast(getActivity(), "意见反馈");
                break;
            //退出登录
            case R.id.bt_login_out:
                // Each tap builds a new dialog and overwrites the field, and both of its controls
                // report back to onClick.
                dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_logout_sure);
                Button btDialogLogout = (Button) dialog.findViewById(R.id.bt_dialog_logout);
                TextView tvDialogCancle = (TextView) dialog.findViewById(R.id.tv_dialog_cancle);
                btDialogLogout.setOnClickListener(this);
                tvDialogCancle.setOnClickListener(this);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses only a dialog that is showing, then clears the field so the next logout tap builds
     * a fresh one.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Clears account, token and nickname (through setNickname, not the setUserNickname used
     * elsewhere), finishes every activity that ActivityController tracks, then ends the process
     * with System.exit(0).
     */
    private void exitApp() {
        SharedPerferenceUtil.setUserAccount(null);
        SharedPerferenceUtil.setFlushToken(null);
        SharedPerferenceUtil.setNickname(null);
        ActivityController.finishAll();
        System.exit(0);
    }

    /**
     * Keeps the first three and last two characters around four asterisks, e.g. "13812345678"
     * becomes "138****78"; null, empty, or five characters or fewer give "". A six-character
     * account still shows four asterisks for its one hidden character.
     */
    private String hideSomeAccount(String userAccount) {
        return userAccount == null || "".equals(userAccount) || userAccount.length() <= 5 ? "" : userAccount.substring(0, 3) + "****" + userAccount.substring(userAccount.length() - 2, userAccount.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached nickname each time the fragment resumes, so one stored while another
        // screen was in front is shown on return.
        refreshNickname();
    }

    /**
     * 刷新昵称
     */
    private void refreshNickname() {
        String userNickname = SharedPerferenceUtil.getUserNickname();
        if (TextUtils.isEmpty(userNickname)) {
            String originUserAccount = SharedPerferenceUtil.getUserAccount();
            String hideUserAccount = hideSomeAccount(originUserAccount);
            mTvUserAccount.setText(hideUserAccount);
            // Only an empty cache triggers a request here; the masked account stays visible until
            // a nickname arrives.
            getUserInfo();
        } else {
            mTvUserAccount.setText(userNickname);
        }
    }

    private void getUserInfo() {
        requestClient.getUserInfo(getActivity(), new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                LogMgr.d(TAG, "get user info success");
                // A null or empty nickname in the profile leaves the shown text and the cache
                // unchanged.
                UserProfileInfo info = response.getEntity(UserProfileInfo.class);
                String nickName = info.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    mTvUserAccount.setText(nickName);
                    // Caching the nickname lets later refreshNickname calls show it without
                    // another request.
                    SharedPerferenceUtil.setUserNickname(nickName);
                }
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                // A failure is only logged, so the masked account (or the previously shown name)
                // stays on screen.
                LogMgr.d(TAG, "get user info fail");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the fragment is destroyed; the field itself is
        // left set.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
