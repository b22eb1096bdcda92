/*
 * Drives a password reset by phone number: the user enters a number, requests a code, then submits
 * the code with a new password. Each PassportClient call runs on a new background thread, and its
 * outcome comes back as a message carrying one of the int constants to a single main-thread
 * Handler, which updates the UI. Requesting a code checks that the user exists, starts the
 * TimeButton countdown and sends the code. Resetting checks the user again, checks the code, and
 * on rightCode starts a second thread that calls resetPwdByCell. The tel, phoneCode and password
 * fields are written on the UI thread before a thread starts and read by that thread; on success a
 * delayed dismissCode message opens LoginActivity.
 */
package com.altemex.athena.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.view.TimeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes posted to handler; each value selects one case in handleMessage, so the values
	 * must stay distinct.
	 */
	private static final int hasRegist = 0;
	private static final int notRegist = 1;
	private static final int rightCode = 2;
	private static final int errorCode = 3;
	private static final int hasSend = 4;
	private static final int registSucess = 5;
	private static final int isRegistError = 6;
	private static final int registExcepiton = 7;
	private static final int dismissCode = 8;
	EditText edit_tel;
	EditText edit_code;
	EditText edit_password;
	Button button_reset;
	ImageView ima_back;
	ImageView ima_clear;
	ImageView ima_see;
	TimeButton button_time;
	Handler handler;
	/**
	 * Set to true on the request-code thread once isUserExist returns true, and checked by the
	 * reset click; nothing here sets it back to false, so editing the number later keeps it true.
	 */
	boolean hasGetCode;
	boolean hasTel;
	boolean hasCode;
	boolean hasPassword;
	/**
	 * Stays null if construction in initData throws; each call then throws inside its thread,
	 * where the catch blocks turn it into registExcepiton or isRegistError.
	 */
	PassportClient passportClient;
	WaittingDialog waitDialog;
	String tel;
	String phoneCode;
	String password;
	/**
	 * The one status dialog currently referenced; every case that shows a new one calls
	 * dismissDialog first, so the previous one is closed.
	 */
	Dialog dialog;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		context = this;
		// initData runs first so the handler and client exist before initView attaches any
		// listener that uses them.
		initData();
		initView();
	}

	private void initView() {
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		edit_code = (EditText) findViewById(R.id.edit_code);
		button_time = (TimeButton) findViewById(R.id.button_time);
		edit_password = (EditText) findViewById(R.id.edit_password);
		button_reset = (Button) findViewById(R.id.button_reset);
		ima_back = (ImageView) findViewById(R.id.ima_back);
		ima_clear = (ImageView) findViewById(R.id.ima_clear);
		ima_see = (ImageView) findViewById(R.id.ima_see);
		button_time.setOnClickListener(this);
		button_reset.setOnClickListener(this);
		// Starts unclickable; setCanClick is the only place that enables it, once all three fields
		// contain text.
		button_reset.setClickable(false);
		ima_back.setOnClickListener(this);
		ima_clear.setOnClickListener(this);
		ima_see.setOnClickListener(this);
		// All three watchers call setCanClick on every change, so the reset button follows the
		// current text of the fields.
		edit_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setCanClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setCanClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setCanClick();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	private void initData() {
		// Created without a Looper argument, the Handler binds to the looper of the thread running
		// onCreate, the main thread, so handleMessage can touch views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Once this screen is left or gone only a reset already under way goes on; no
				// answer shows a dialog or opens the login screen.
				if (msg.what != rightCode && (isFinishing() || getSupportFragmentManager().isDestroyed())) {
					return;
				}
				switch (msg.what) {
				// The number is registered: the wait dialog closes and the code button locks and
				// counts down; the same thread then goes on to send the code.
				case hasRegist:
					cancleProgressDialog();
					button_time.setClickable(false);
					button_time.startJishi();
					break;
				case notRegist:
					cancleProgressDialog();
					Toast.makeText(context, "您还没有注册过，请您先注册",
							Toast.LENGTH_SHORT).show();
					break;
				// The code was accepted. The reset runs on a new thread with tel, phoneCode and
				// password as read at the click; the wait dialog is left open until registSucess,
				// isRegistError or registExcepiton closes it.
				case rightCode:
					new Thread() {

						@Override
						public void run() {
							try {
								boolean result = passportClient.resetPwdByCell(
										tel, phoneCode, password);
								if (result) {
									Message msg = new Message();
									msg.what = registSucess;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = isRegistError;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("exception", e.toString());
								msg.what = registExcepiton;
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					}.start();
					break;
				case errorCode:
					cancleProgressDialog();
					dismissDialog();
					dialog = new Dialog(FindPasswordActivity.this,
							R.style.CustomDialog);
					dialog.setContentView(R.layout.toast_regist);
					TextView codeFailText = (TextView) dialog
							.findViewById(R.id.toast_text);
					codeFailText.setText(R.string.code_fail);
					dialog.show();
					final Dialog codeFailDialog = dialog;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Hides this code_fail dialog after 1.5 s if it is still showing; a newer
							// dialog in the field is left alone.
							SystemClock.sleep(1500);
							if (codeFailDialog.isShowing()) {
								codeFailDialog.dismiss();
							}
						}
					}).start();
					break;
				case hasSend:
					Toast.makeText(FindPasswordActivity.this, "验证码已经发送到您的手机",
							Toast.LENGTH_SHORT).show();
					break;
				case registSucess:
					cancleProgressDialog();
					dismissDialog();
					dialog = new Dialog(FindPasswordActivity.this,
							R.style.CustomDialog);
					dialog.setContentView(R.layout.toast_regist);
					TextView successText = (TextView) dialog
							.findViewById(R.id.toast_text);
					successText.setText(R.string.reset_success);
					dialog.show();
					// Leaves the success dialog up for 1000 ms, then the dismissCode case opens
					// the login screen and finishes this one.
					handler.sendEmptyMessageDelayed(dismissCode, 1000);
					break;
				case dismissCode:
					Intent intent = new Intent(FindPasswordActivity.this,
							LoginActivity.class);
					// Passes the number just reset to LoginActivity under U_ACCOUNT.
					intent.putExtra("U_ACCOUNT", tel);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					break;
				// Shows get_code_fail. It is reached when the number is unregistered at reset
				// time, when resetPwdByCell returns false, and when either step of the code
				// request fails.
				case isRegistError:
					cancleProgressDialog();
					dismissDialog();
					dialog = new Dialog(FindPasswordActivity.this,
							R.style.CustomDialog);
					dialog.setContentView(R.layout.toast_regist);
					TextView getCodeFailText = (TextView) dialog
							.findViewById(R.id.toast_text);
					getCodeFailText.setText(R.string.get_code_fail);
					dialog.show();
					break;
				case registExcepiton:
					cancleProgressDialog();
					Bundle bundle = msg.getData();
					if (bundle.getString("exception") != null) {
						try {
							dismissDialog();
							dialog = new Dialog(FindPasswordActivity.this,
									R.style.CustomDialog);
							dialog.setContentView(R.layout.toast_regist);
							TextView errorText = (TextView) dialog
									.findViewById(R.id.toast_text);
							// The code is the text after the first colon of e.toString(), trimmed.
							// For example, "java.io.IOException: 4" gives "4" and shows pwd_equal,
							// "0" shows net_timeout, and "3" shows code_fail. With no colon,
							// indexOf returns -1 and substring(0) keeps the whole string, which
							// matches none of these and shows reset_fail.
							int index = bundle.getString("exception").indexOf(
									":");
							String error_msg = bundle.getString("exception")
									.substring(index + 1).trim();
							if ("0".equals(error_msg)) {
								errorText.setText(R.string.net_timeout);
							} else if ("4".equals(error_msg)) {
								errorText.setText(R.string.pwd_equal);
							} else if ("3".equals(error_msg)) {
								errorText.setText(R.string.code_fail);
							} else {
								errorText.setText(R.string.reset_fail);
							}
							dialog.show();
						} catch (Exception e) {
						}
					}
					break;
				default:
					break;
				}
			};
		};
		// The subsystem id is set before the client is constructed. Any failure is swallowed,
		// which leaves passportClient null.
		try {
			PassportClient.setSubSystemId(PassportClient.SUBSYSID);
			passportClient = new PassportClient();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ima_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.button_time:
			// An empty number gets its own toast here; canClick then checks the number's format.
			if (TextUtils.isEmpty(edit_tel.getText().toString())) {
				Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			canClick();
			break;
		case R.id.ima_clear:
			edit_tel.setText(null);
			break;
		case R.id.ima_see:
			// Compares against the shared HideReturnsTransformationMethod instance. If the field
			// uses that instance it is visible and switches to hidden; any other method counts as
			// hidden and switches to visible.
			if (edit_password.getTransformationMethod() == HideReturnsTransformationMethod
					.getInstance()) {
				ima_see.setImageResource(R.drawable.icon_watch);
				// 密码不可见
				edit_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				// 切换后将EditText光标置于末尾
				edit_password
						.setSelection(edit_password.getText().toString().length());
			} else {
				ima_see.setImageResource(R.drawable.icon_unwatch);
				// 密码可见
				edit_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				edit_password
						.setSelection(edit_password.getText().toString().length());
			}
			break;

		case R.id.button_reset:
			// Read on the UI thread before the checks; the reset threads later use these fields.
			phoneCode = edit_code.getText().toString();
			password = edit_password.getText().toString();
			tel = edit_tel.getText().toString();
			// Checks run in order (code requested, number format, password length); the first
			// failing check shows its toast and stops the reset.
			if (!hasGetCode) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNO(tel)) {
				Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isPassword(password)) {
				Toast.makeText(context, "密码请设置为6-20位", Toast.LENGTH_SHORT).show();
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The wait dialog stays up until a handler case calls cancleProgressDialog. rightCode
			// does not call it, so it stays through both server steps.
			showProgressDialog(context);
			new Thread() {
				public void run() {
					try {
						boolean result = passportClient.isUserExist(tel);
						if (result) {
							try {
								// A false answer posts errorCode. An exception here is caught by
								// the inner block as registExcepiton; the outer catch covers only
								// a failing isUserExist.
								result = passportClient.isPhoneCodeRight(tel,
										edit_code.getText().toString());
								if (result) {
									Message msg = new Message();
									msg.what = rightCode;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = errorCode;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("exception", e.toString());
								msg.what = registExcepiton;
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} else {
							// An unregistered number at reset time posts isRegistError
							// (get_code_fail dialog), not the notRegist toast used when a code is
							// requested.
							Message msg = new Message();
							msg.what = isRegistError;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("exception", e.toString());
						msg.what = registExcepiton;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				};
			}.start();
			break;

		default:
			break;
		}

	}

	/**
	 * Request-code flow. The format check runs on the UI thread, and the thread then calls
	 * isUserExist and sendPhoneCode. hasRegist is posted before sending, so the countdown starts
	 * whatever the send result is.
	 */
	public void canClick() {
		tel = edit_tel.getText().toString();
		if (isMobileNO(tel)) {
			new Thread() {
				public void run() {

					try {
						boolean result = passportClient.isUserExist(tel);
						if (!result) {
							Message msg = new Message();
							msg.what = notRegist;
							handler.sendMessage(msg);
							return;
						} else {
							// Set on the background thread before hasRegist is posted, so a later
							// reset click sees that a code was requested.
							hasGetCode = true;
							Message msg = new Message();
							msg.what = hasRegist;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = isRegistError;
						handler.sendMessage(msg);
						return;
					}
					// Sending has its own try block. A false result posts nothing, so the user gets no
					// "sent" toast but the countdown already started; a failure shows get_code_fail.
					try {
						if (passportClient.sendPhoneCode(tel)) {
							Message msg = new Message();
							msg.what = hasSend;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = isRegistError;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: a three-digit prefix from the listed ranges, then eight
		// digits. "13912345678" matches through 13[0-9]. In 14, 15 and 17 the class [^4,\D] allows
		// any third digit except 4, so "15412345678" fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[^4,\\D])|(14[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public boolean isPassword(String password) {
		// Accepts lengths 6 to 20 inclusive: "abc123" (6 characters) passes, while 5 or 21
		// characters fail.
		if (!TextUtils.isEmpty(password) && password.length() > 5
				&& password.length() < 21) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The has* flags are true when the field has text. Reset becomes
	 * clickable only when all three fields are non-empty.
	 */
	public void setCanClick() {
		if (TextUtils.isEmpty(edit_tel.getText().toString())) {
			hasTel = false;
		} else {
			hasTel = true;
		}
		if (TextUtils.isEmpty(edit_code.getText().toString())) {
			hasCode = false;
		} else {
			hasCode = true;
		}
		// Also writes the password field; the reset click reads it again before using it.
		password = edit_password.getText().toString();
		if (TextUtils.isEmpty(password)) {
			hasPassword = false;
		} else {
			hasPassword = true;
		}
		if (hasTel && hasCode && hasPassword) {
			button_reset.setClickable(true);
			button_reset.setBackgroundResource(R.drawable.btn_login_selector);
		} else {
			button_reset.setClickable(false);
			button_reset.setBackgroundResource(R.drawable.button_unselect);
		}
	}

	/**
	 * Clearing the reference makes a second call a no-op.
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
		button_time.onDestroy();
	}

	/**
	 * Replaces waitDialog with the new dialog, so cancleProgressDialog cancels the one created
	 * most recently.
	 */
	private void showProgressDialog(Context context) {
		WaittingDialog.Builder builder = new WaittingDialog.Builder(context);
		builder.setText(getString(R.string.login_in));
		waitDialog = builder.create();
		waitDialog.show();
	}

	/**
	 * The null check and reset to null let several handler cases call this in turn with no effect
	 * after the first call.
	 */
	private void cancleProgressDialog() {
		if (waitDialog != null) {
			waitDialog.cancel();
			waitDialog = null;
		}
	}
}
