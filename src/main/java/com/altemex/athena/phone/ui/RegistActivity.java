/*
 * Runs the phone-number registration screen: the user requests an SMS code, then submits number,
 * code and password to a PassportClient. Every server call runs on a new background thread, which
 * posts a result code to the shared handler; the handler runs on the main thread, updates dialogs,
 * starts the countdown button and picks the next step. A register press chains two steps: its
 * check thread posts rightCode, and the handler then starts a second thread that creates the
 * account. The register button is clickable only while all three fields hold text, and a submit is
 * refused until a code request has found the number unregistered.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.util.SystemUitls;
import com.altemex.athena.phone.view.TimeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	EditText edit_tel;
	EditText edit_code;
	EditText edit_password;
	TimeButton button_time;
	Button button_regist;
	ImageView ima_back;
	Button btn_go_login;
	PassportClient passportClient;
	/**
	 * Snapshots taken on a register press and read by the worker threads; canClick also overwrites
	 * tel.
	 */
	String phoneCode;
	String tel;
	String password;
	boolean hasGetCode;

	/**
	 * Values of Message.what that the worker threads post and handleMessage switches on, one per
	 * server outcome plus the delayed dismissCode step.
	 */
	final int hasRegist = 0;
	final int notRegist = 1;
	final int rightCode = 2;
	final int errorCode = 3;
	final int hasSend = 4;
	final int registSucess = 5;
	final int registFaile = 6;
	final int isRegistError = 7;
	final int dismissCode = 8;
	WaittingDialog waitDialog;
	Dialog dialog;

	ImageView ima_clear;
	Context context;

	Handler handler;
	/**
	 * Emptiness state of each field, written and read only in setCanClick.
	 */
	boolean hasTel;
	boolean hasPassword;
	boolean hasCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context = this;
		// initData runs first so the handler and client exist before any listener set up in
		// initView can fire.
		initData();
		initView();

	}

	private void initView() {
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		button_time = (TimeButton) findViewById(R.id.button_time);
		button_regist = (Button) findViewById(R.id.button_regist);
		btn_go_login = (Button) findViewById(R.id.btn_go_login);
		ima_back = (ImageView) findViewById(R.id.ima_back);
		ima_clear = (ImageView) findViewById(R.id.ima_clear);

		ima_clear.setOnClickListener(this);
		button_time.setOnClickListener(this);
		btn_go_login.setOnClickListener(this);
        button_regist.setOnClickListener(this);
		// The button starts off; only setCanClick turns it on.
		button_regist.setClickable(false);
		ima_back.setOnClickListener(this);
		// Prefilled before the watcher is added, so this text does not run setCanClick.
		edit_tel.setText(SystemUitls.getPhoneNumber(this));
		edit_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each of the three watchers re-runs setCanClick on every edit.
				RegistActivity.this.setCanClick();
			}

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				RegistActivity.this.setCanClick();
			}
			
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				RegistActivity.this.setCanClick();
			}

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initData() {
		// Built on the main thread in onCreate, so handleMessage runs there even though the
		// messages come from worker threads.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Once this screen is left or gone (a rotation recreates it) only a registration
				// already under way goes on; no answer shows a dialog or opens the login screen.
				if (msg.what != rightCode && (isFinishing() || getSupportFragmentManager().isDestroyed())) {
					return;
				}
				switch (msg.what) {
				case hasRegist:
					// Also the answer to a register press, which showed the progress dialog.
					cancleProgressDialog();
					Toast.makeText(context, "您已经注册过了，请直接登录", Toast.LENGTH_SHORT).show();
					break;
				case registSucess:

					cancleProgressDialog();
					dismissDialog();
					dialog = new Dialog(RegistActivity.this, R.style.CustomDialog);
					dialog.setContentView(R.layout.toast_regist);
					TextView textView = (TextView) dialog.findViewById(R.id.toast_text);
					textView.setText(R.string.regist_succes);
					dialog.show();
					// The success dialog stays up for 1000 ms; dismissCode then opens the login
					// screen.
					handler.sendEmptyMessageDelayed(dismissCode, 1000);

					break;

				// The number is unregistered, so the code button starts its countdown.
				case notRegist:
					button_time.startJishi();
					break;
				case rightCode:
					// Second step of a register press: the account is created off the main thread,
					// and the progress dialog from the press stays up until registSucess or
					// registFaile cancels it.
					new Thread() {
						public void run() {
							try {
								passportClient.regPassportByCell(tel, phoneCode, password);
								android.os.Message errorMessage = new android.os.Message();
								errorMessage.what = registSucess;
								handler.sendMessage(errorMessage);
							} catch (Exception e) {
								android.os.Message errorMessage = new android.os.Message();
								Bundle bundle = new Bundle();
								bundle.putString("exception", e.toString());
								errorMessage.setData(bundle);
								errorMessage.what = registFaile;
								handler.sendMessage(errorMessage);
							}
						}
					}.start();
					
					break;
				// The server rejected the code; the progress dialog is closed and a code_fail
				// dialog replaces any earlier one.
				case errorCode:
					cancleProgressDialog();
					dismissDialog();
					dialog = new Dialog(RegistActivity.this, R.style.CustomDialog);
					dialog.setContentView(R.layout.toast_regist);
					textView = (TextView) dialog.findViewById(R.id.toast_text);
					textView.setText(R.string.code_fail);
					dialog.show();
					break;
				case hasSend:
					Toast.makeText(RegistActivity.this, "验证码已经发送到您的手机", Toast.LENGTH_SHORT).show();
					break;
				case registFaile:
					Bundle bundle = msg.getData();
					if (bundle.getString("exception") != null) {
						try {
							dismissDialog();
							dialog = new Dialog(RegistActivity.this, R.style.CustomDialog);
							dialog.setContentView(R.layout.toast_regist);
							textView = (TextView) dialog.findViewById(R.id.toast_text);

							// The text after the first colon of the exception string picks the
							// message: for "x: 3" the rest trims to "3" and code_fail is shown,
							// "0" shows net_timeout, anything else reset_fail. With no colon
							// indexOf gives -1 and the whole string is compared.
							int num = bundle.getString("exception").indexOf(":");
							String error_msg = bundle.getString("exception").substring(num + 1).trim();
							if ("0".equals(error_msg)) {
								textView.setText(R.string.net_timeout);

							} else if ("3".equals(error_msg)) {
								textView.setText(R.string.code_fail);
							} else {
								textView.setText(R.string.reset_fail);
							}
							dialog.show();
						} catch (Exception e) {

						}
					}
					// Runs whether or not a dialog was shown, so the wait dialog is gone after
					// every failure.
					cancleProgressDialog();
					break;
				// Posted only by the code-request thread when its server call throws.
				case isRegistError:
					Toast.makeText(RegistActivity.this, "手机号验证失败", Toast.LENGTH_SHORT).show();
					break;
				case dismissCode:
					Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
					// The typed number goes along as U_ACCOUNT for the login screen.
					intent.putExtra("U_ACCOUNT", edit_tel.getText().toString());
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				default:
					break;
				}
			};
		};

		// If either step throws, passportClient stays null and each later server call fails inside
		// its thread's catch, so the user sees the failure toast or dialog.
		try {
			PassportClient.setSubSystemId(PassportClient.SUBSYSID);
			passportClient = new PassportClient();

		} catch (Exception e1) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ima_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.ima_clear:
			edit_tel.setText(null);
			break;
		case R.id.button_time:
			// Only emptiness is checked here; canClick checks the format.
			if (TextUtils.isEmpty(edit_tel.getText().toString())) {
				Toast.makeText(RegistActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				canClick();
			}
			break;
		case R.id.button_regist:
			// Fields are copied first; the checks then run in order: code requested, then number
			// format.
			phoneCode = edit_code.getText().toString();
			password = edit_password.getText().toString();
			tel = edit_tel.getText().toString();
			if (!hasGetCode) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
			} else if (!isMobileNO(tel)) {
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {

				// The keyboard is hidden before the progress dialog covers the screen.
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showProgressDialog(context);

				new Thread() {
					public void run() {
						try {
							// Three outcomes in order: already registered, code accepted
							// (registration goes on in the handler), code rejected. Any exception
							// becomes registFaile carrying its text. The code is read from
							// edit_code again here, not from phoneCode.
							if (passportClient.isUserExist(tel)) {
								android.os.Message errorMessage = new android.os.Message();
								errorMessage.what = hasRegist;
								handler.sendMessage(errorMessage);
							} else if (passportClient.isPhoneCodeRight(tel,
									edit_code.getText().toString())) {
								android.os.Message errorMessage = new android.os.Message();
								errorMessage.what = rightCode;
								handler.sendMessage(errorMessage);
							} else {
								android.os.Message errorMessage = new android.os.Message();
								errorMessage.what = errorCode;
								handler.sendMessage(errorMessage);
							}
						} catch (Exception e) {
							android.os.Message errorMessage = new android.os.Message();
							Bundle bundle = new Bundle();
							bundle.putString("exception", e.toString());
							errorMessage.setData(bundle);
							errorMessage.what = registFaile;
							handler.sendMessage(errorMessage);
						}
					}
				}.start();
				

			}
			break;
		case R.id.btn_go_login:
			// Unlike the path after a successful registration, no account number is passed here.
			Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

	}

	/**
	 * Validates the number on the main thread, then on a worker thread checks whether it is
	 * registered and, if not, starts the countdown and asks the server to send a code.
	 */
	public void canClick() {
		tel = edit_tel.getText().toString();
		if (isMobileNO(tel)) {
			new Thread() {
				public void run() {
					try {
						if (passportClient.isUserExist(tel)) {
							android.os.Message errorMessage = new android.os.Message();
							errorMessage.what = hasRegist;
							handler.sendMessage(errorMessage);
						} else {
							// Set before the send is tried, so a failed or rejected send still
							// lets a register press go ahead.
							hasGetCode = true;
							android.os.Message errorMessage = new android.os.Message();
							errorMessage.what = notRegist;
							handler.sendMessage(errorMessage);
							// A false return or an exception from sendPhoneCode posts nothing, and
							// the countdown has already started.
							try {
								if (passportClient.sendPhoneCode(tel)) {
									android.os.Message message = new android.os.Message();
									message.what = hasSend;
									handler.sendMessage(message);
								}
							} catch (Exception e) {

							}
						}
					} catch (Exception e) {
						// A failing existence check posts isRegistError, and no code is sent.
						android.os.Message errorMessage = new android.os.Message();
						errorMessage.what = isRegistError;
						handler.sendMessage(errorMessage);
					}
				}
			}.start();
		} else {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}

	}

	/** 判断手机格式是否正确 */
	public boolean isMobileNO(String mobiles) {
		// Eleven digits: a prefix of 13x or 18x, or 14, 15, 17 followed by any digit but 4, then
		// eight more digits. For example 13812345678 matches, 15412345678 does not.
		Pattern p = Pattern.compile(
				"^((13[0-9])|(15[^4,\\D])|(17[^4,\\D])|(14[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * The three flags are true when the field is NOT empty; the button
	 * becomes clickable only when all three hold.
	 */
	public void setCanClick() {
		if (TextUtils.isEmpty(edit_tel.getText().toString())) {

			hasTel = false;
		} else {

			hasTel = true;
		}
		if (TextUtils.isEmpty(edit_password.getText().toString())) {
			hasPassword = false;
		} else {
			hasPassword = true;
		}
		if (TextUtils.isEmpty(edit_code.getText().toString())) {
			hasCode = false;
		} else {
			hasCode = true;
		}
		// The background changes together with clickability, so the button shows whether a press
		// will do anything.
		if (hasTel && hasPassword &&hasCode) {
			button_regist.setClickable(true);
			button_regist.setBackgroundResource(R.drawable.btn_login_selector);
		} else {
			button_regist.setClickable(false);
			button_regist.setBackgroundResource(R.drawable.button_unselect);
		}
	}

	/**
	 * Keeps at most one result dialog: each new dialog first closes and drops the previous one.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the teardown on to the countdown button.
		button_time.onDestroy();
	}

	/**
	 * The dialog is kept in waitDialog so cancleProgressDialog can close it when a result arrives.
	 */
	private void showProgressDialog(Context context) {
		WaittingDialog.Builder builder = new WaittingDialog.Builder(context);
		builder.setText(getString(R.string.regist_in));
		waitDialog = builder.create();
		waitDialog.show();
	}

	/**
	 * Null-safe, so it can be called for results that never showed a progress dialog, such as
	 * hasRegist from a code request.
	 */
	private void cancleProgressDialog() {
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
	}
}
