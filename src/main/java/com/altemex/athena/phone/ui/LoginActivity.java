/*
 * Signs a user in with name and password, then opens the home page. The login button is clickable
 * only while both fields hold text. A tap starts a background thread that trades the credentials
 * for a flush token, trades that for an access token, stores both, starts the periodic token
 * update and posts a result code to a main-thread handler. The handler makes every dialog change
 * through the shared dialog field, and on success posts a delayed code that opens HomePageActivity
 * and finishes this screen. Ten taps on a hidden view open a dialog that changes the stored
 * network choice and debug mode.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.passport.TokenManger;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;

public class LoginActivity extends BaseActivity implements OnClickListener
{
    EditText edit_name, edit_password;
    TextView text_find_password;
    Button btn_login, btn_regist;
    ImageView ima_clear, ima_see, ima_back;
    Context context;
    /**
     * True when the field has text; setCanClick enables login only when both hold.
     */
    boolean hasName, hasPassword;

    /**
     * Message codes for the handler. The login thread posts successLogin or failLogin, and the
     * success branch posts dismissCode to itself.
     */
    final int successLogin = 0;
    final int failLogin = 1;
    final int dismissCode = 2;
    Dialog dialog;
    /**
     * Created in initData on the main thread, so each message is handled on the UI thread even
     * when the login thread sends it.
     */
    Handler handler;
    String[] userInfo;
    PassportClient passportClient;
    /**
     * Copied from the name field on the UI thread when login is tapped, and saved as the user
     * account only after a successful login.
     */
    String userName = "";
    String mAccount;

    private TextView mBtSecret;
    /**
     * Counts taps on mBtSecret. The dialog opens only when the count is 9 before the increment,
     * which is the tenth tap. Later taps push the count past 9, so it never opens again on this
     * screen.
     */
    private int secretTapCount;
    WaittingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        secretTapCount=0;
        // An account passed by the caller under "U_ACCOUNT". When it is not empty, initView
        // pre-fills the name field with it.
        mAccount = getIntent().getStringExtra("U_ACCOUNT");
        // initData must run before the views are wired, because the login click uses
        // passportClient and handler.
        initData();
        initView();
        initEvents();
    }

    public void initData()
    {
        context = this;
        try
        {
            // The static subsystem id and service URL are set before the client is built. If any
            // of these steps throws, the exception is dropped and passportClient stays null. A
            // later login attempt then throws inside the thread and ends in the failLogin branch.
            PassportClient.setSubSystemId(PassportClient.SUBSYSID);
            PassportClient.setPassportServiceUrl(UserRequestClient.passportServiceUrl);
            passportClient = new PassportClient();
        }
        catch (Exception e)
        {
        }

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case successLogin: // 登录成功
                    // The progress dialog shown when login was tapped is closed first, in both the
                    // success and failure branches.
                    cancleProgressDialog();

                    dismissDialog();
                    dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
                    dialog.setContentView(R.layout.toast_regist);
                    TextView textView = (TextView) dialog.findViewById(R.id.toast_text);
                    textView.setText(R.string.login_success);
                    dialog.show();

                    // Only after both tokens are stored does the typed user name become the saved
                    // account.
                    SharedPerferenceUtil.setUserAccount(userName);
                    // The success toast stays up for 500 ms, then dismissCode moves on to the home
                    // page.
                    handler.sendEmptyMessageDelayed(dismissCode, 500);

                    break;
                case failLogin: // 登录失败
                    cancleProgressDialog();
                    Bundle bundle = msg.getData();

                    // failLogin always carries the exception text in the "exception" key. A
                    // message without it shows nothing beyond closing the progress dialog.
                    if (bundle.getString("exception") != null)
                    {
                        try
                        {
                            dismissDialog();
                            dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
                            dialog.setContentView(R.layout.toast_regist);
                            TextView errorText = (TextView) dialog.findViewById(R.id.toast_text);

                            // Takes the text after the first colon of the exception string,
                            // trimmed. For example, "java.lang.Exception: 1" gives "1", which
                            // picks user_password_error. With no colon, indexOf returns -1 and the
                            // whole string is compared.
                            int index = bundle.getString("exception").indexOf(":");
                            String error_msg = bundle.getString("exception").substring(index + 1).trim();
                            Log.e("like", "error_msg=" + error_msg);
                            // Only the exact texts "0" and "1" get their own messages. Any other
                            // text shows the general login_fail string.
                            if ("0".equals(error_msg))
                            {
                                errorText.setText(R.string.net_timeout);
                            }
                            else if ("1".equals(error_msg))
                            {
                                errorText.setText(R.string.user_password_error);
                            }
                            else
                            {
                                errorText.setText(R.string.login_fail);
                            }

                            dialog.show();

                            // Dismisses this error dialog after 2 s from a background thread; a
                            // newer dialog assigned to the field in the meantime is left alone.
                            final Dialog errorDialog = dialog;
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    SystemClock.sleep(2000);
                                    errorDialog.dismiss();
                                }
                            }).start();
                        }
                        catch (Exception e)
                        {

                        }

                    }
                    break;
                case dismissCode:
                    // Opens the home page, closes the success toast and finishes, so Back does not
                    // return to the login screen.
                    Intent intent = new Intent(context, HomePageActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    dismissDialog();
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Clears the field after dismissing, so repeat calls and the null check in the handler do
     * nothing once it is gone.
     */
    private void dismissDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void initView()
    {
        edit_name = (EditText) findViewById(R.id.edit_name);
        if (!TextUtils.isEmpty(mAccount))
        {
            edit_name.setText(mAccount);
        }
        edit_password = (EditText) findViewById(R.id.edit_password);
        text_find_password = (TextView) findViewById(R.id.text_find_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        ima_clear = (ImageView) findViewById(R.id.ima_clear);
        ima_see = (ImageView) findViewById(R.id.ima_see);
        ima_back = (ImageView) findViewById(R.id.ima_back);
        mBtSecret = (TextView) findViewById(R.id.bt_secret);
        text_find_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling must come after it. setCanClick
        // enables the button again once both fields hold text.
        btn_login.setClickable(false);
        btn_regist.setOnClickListener(this);
        ima_clear.setOnClickListener(this);
        ima_see.setOnClickListener(this);
        ima_back.setOnClickListener(this);

        edit_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Both watchers rerun the full check after every edit, so clearing either field
                // disables login at once.
                setCanClick();

            }
        });
        edit_password.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                setCanClick();

            }
        });
    }

    private void initEvents()
    {
        mBtSecret.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.ima_back:
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.ima_clear:
            edit_name.setText(null);
            break;
        case R.id.ima_see:

            // The password is visible when the field uses the HideReturns singleton. This branch
            // masks it again and shows the watch icon; the other branch reveals it.
            if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod.getInstance())
            {
                ima_see.setImageResource(R.drawable.icon_watch);
                edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                edit_password.setSelection(edit_password.getText().toString().length());
            }
            else
            {
                ima_see.setImageResource(R.drawable.icon_unwatch);
                edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                edit_password.setSelection(edit_password.getText().toString().length());
            }

            break;
        case R.id.bt_secret:
            if (secretTapCount == 9)
            {
                switchDialog();
            }
            secretTapCount++;
            break;
        case R.id.btn_login:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from the focused view before the progress dialog covers the
            // screen.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            showProgressDialog(context, getString(R.string.login_in));
            userName = edit_name.getText().toString();

            // The network calls run off the main thread. Results go back only through handler
            // messages.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        tm.getDeviceId();
                        // 第一次登陆。获取flush token
                        String flushToken = passportClient.loginByPassword(edit_name.getText().toString(),
                                edit_password.getText().toString());
                        // The flush token is stored before the access token is requested. If
                        // getAccessToken throws, the new flush token remains stored while the
                        // failure path runs.
                        SharedPerferenceUtil.setFlushToken(flushToken);

                        // 使用flush token 获取access token
                        String accessToken = passportClient.getAccessToken(flushToken);
                        // The access token is stored before the update task starts and before
                        // success is reported.
                        SharedPerferenceUtil.setAccessToken(accessToken);

                        // 开启定时更新access token的任务
                        TokenManger.getInstance().startUpdateTokenTask();

                        Message msg = new Message();
                        msg.what = successLogin;
                        // After this, the handler shows the success toast, saves userName and
                        // schedules the move to the home page.
                        handler.sendMessage(msg);
                    }
                    catch (Exception e)
                    {
                        Message msg = new Message();
                        msg.what = failLogin;
                        Bundle bundle = new Bundle();
                        // The exception's toString text, usually "class: message", is what the
                        // handler splits at the first colon.
                        bundle.putString("exception", e.toString());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }.start();

            break;
        case R.id.text_find_password:
            intent.setClass(LoginActivity.this, FindPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.btn_regist:
            intent.setClass(LoginActivity.this, RegistActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        default:
            break;
        }
    }

    /**
     * Enables the login button and its selector background only when neither field is empty, and
     * greys it out otherwise. For example, a name with an empty password gives hasName true and
     * hasPassword false, so the button stays unclickable.
     */
    public void setCanClick()
    {
        if (TextUtils.isEmpty(edit_name.getText().toString()))
        {
            hasName = false;
        }
        else
        {
            hasName = true;
        }

        if (TextUtils.isEmpty(edit_password.getText().toString()))
        {
            hasPassword = false;
        }
        else
        {
            hasPassword = true;
        }

        if (hasName && hasPassword)
        {
            btn_login.setClickable(true);
            btn_login.setBackgroundResource(R.drawable.btn_login_selector);
        }
        else
        {
            btn_login.setClickable(false);
            btn_login.setBackgroundResource(R.drawable.button_unselect);
        }
    }

    /**
     * Keeps the created dialog in waitDialog so that cancleProgressDialog can close it from the
     * handler.
     */
    private void showProgressDialog(Context context, String text)
    {
        WaittingDialog.Builder builder = new WaittingDialog.Builder(context);
        builder.setText(text);

        waitDialog = builder.create();
        waitDialog.show();
    }

    /**
     * Nulls the field after cancelling, so the second call in a result branch does nothing.
     */
    private void cancleProgressDialog()
    {
        if (waitDialog != null)
        {
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    /**
     * Network and debug choices are read from shared preferences when the dialog opens. The dialog
     * goes into the shared dialog field, so a later dismissDialog call also closes it.
     */
    private void switchDialog()
    {
        boolean outNet = SharedPerferenceUtil.isOutNet();
        boolean isDebug = SharedPerferenceUtil.getUserDebugMode();
        dialog = new Dialog(LoginActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_switch);
        Button btSwitchNow = (Button) dialog.findViewById(R.id.bt_switch_now);
        TextView mTvCurrent = (TextView) dialog.findViewById(R.id.tv_current);
        final Button stButton = (Button) dialog.findViewById(R.id.st_debug);
        // The label shows the network currently stored, not the one that will be chosen.
        if (outNet)
        {
            mTvCurrent.setText(getString(R.string.out_net));
        }
        else
        {
            mTvCurrent.setText(getString(R.string.inner_net));
        }
        if (isDebug)
        {
            stButton.setBackgroundResource(android.R.drawable.star_on);
        }
        else
        {
            stButton.setBackgroundResource(android.R.drawable.star_off);
        }
        stButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Reads the stored debug mode on each tap instead of the value captured at open
                // time, so repeated taps keep flipping it correctly.
                boolean isOpen = SharedPerferenceUtil.getUserDebugMode();
                if (isOpen)
                {
                    SharedPerferenceUtil.setUserDebugMode(false);
                    stButton.setBackgroundResource(android.R.drawable.star_off);
                }
                else
                {
                    SharedPerferenceUtil.setUserDebugMode(true);
                    stButton.setBackgroundResource(android.R.drawable.star_on);
                }
            }
        });
        btSwitchNow.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // outNet was captured when the dialog opened. The stored value is set to its
                // opposite and a toast names the new network.
                if (outNet)
                {
                    SharedPerferenceUtil.setOutNet(false);
                    Utils.showToast(LoginActivity.this, R.string.current_inner_net);
                }
                else
                {
                    SharedPerferenceUtil.setOutNet(true);
                    Utils.showToast(LoginActivity.this, R.string.current_out_net);
                }
                dialog.dismiss();
                LoginActivity.this.finish();
                // After saving the new network choice, the screen is finished and the whole
                // process is ended.
                System.exit(0);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
