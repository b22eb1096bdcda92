/*
 * Drives the login, registration, password-reset and user-centre screens under Robolectric against
 * a StandIn server that setUp starts and routes traffic through, and that tearDown stops. Each
 * test builds an activity or fragment, types into its fields and clicks its buttons. It then waits
 * with Await.until for the server's answer to surface, either as a toast or as the toast_text view
 * of the latest dialog, which dialogText reads. Some tests stop the server part-way to reach the
 * timeout path. Two tests leave an activity while a request is pending and check that the late
 * answer shows no dialog.
 */
package com.altemex.athena.phone.ui;

import static com.altemex.testutil.Await.settle;
import static com.altemex.testutil.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.profile.UserProfileInfo;
import com.altemex.athena.phone.passport.AccountTest;
import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.Passport;
import com.altemex.standin.StandIn;
import com.altemex.testutil.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account screens as a new user meets them, against the passport and business stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Joined with a simple class name to compare against the component class name of a started
     * intent.
     */
    private static final String UI = "com.altemex.athena.phone.ui.";
    private static final String CELL = "13712345678";
    /**
     * Toast text the tests wait for after tapping the code button, marking that the code request
     * went through.
     */
    private static final String SENT = "验证码已经发送到您的手机";
    private StandIn standIn;
    private PassportClient client;

    @Before
    public void setUp() throws Exception {
        // A new instance for each test, stopped in tearDown; some tests stop it earlier to force
        // the timeout path.
        standIn = StandIn.start(0);
        standIn.useAsProxy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PassportClient.setSubSystemId(4);
        client = new PassportClient();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void loginStoresTheTokensAndOpensTheHomePage() throws Exception {
        // Registers the account directly through the client, so the login screen faces an existing
        // user.
        AccountTest.register(client, CELL, "secret1");
        // The U_ACCOUNT extra prefills the account field, which the next line checks.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("U_ACCOUNT", CELL)).setup().get();
        assertEquals(CELL, text(login, R.id.edit_name));
        View button = login.findViewById(R.id.btn_login);
        // The login button stays unclickable until a password has been typed.
        assertFalse(button.isClickable());
        TextView password = (TextView) login.findViewById(R.id.edit_password);
        password.setText("secret1");
        assertTrue(button.isClickable());
        // ima_see switches the password field to HideReturnsTransformationMethod, so the text
        // shows in the clear.
        login.findViewById(R.id.ima_see).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        shadowOf(login).setCurrentFocus(password);
        button.performClick();
        // Login answers asynchronously, so the test waits until the stored account equals the
        // number before checking the dialog.
        until(() -> CELL.equals(SharedPerferenceUtil.getUserAccount()));
        assertEquals(login.getString(R.string.login_success), dialogText());
        // Advances the main looper by 500 ms so that the delayed move to the home page fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(UI + "HomePageActivity", next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The stored access token maps back to the same account on the Passport side, and its
        // valid time is Passport.VALID_TIME.
        assertEquals(CELL, Passport.accountOf(SharedPerferenceUtil.getAccessToken()));
        assertEquals(Passport.VALID_TIME, SharedPerferenceUtil.getAccessTokenValidTime());
    }

    @Test
    public void loginTellsWrongPasswordFromNoServerAndLinksOn() {
        // No account is registered in this test, so the first attempt gets user_password_error.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((TextView) login.findViewById(R.id.edit_name)).setText(CELL);
        TextView password = (TextView) login.findViewById(R.id.edit_password);
        password.setText("secret1");
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.btn_login).performClick();
        until(() -> login.getString(R.string.user_password_error).equals(dialogText()));
        // With the server stopped, the same click now ends in net_timeout instead of a
        // wrong-password answer.
        standIn.stop();
        login.findViewById(R.id.btn_login).performClick();
        until(() -> login.getString(R.string.net_timeout).equals(dialogText()));
        // Neither failed attempt stored a flush token.
        assertEquals("", SharedPerferenceUtil.getFlushToken(login));
        login.findViewById(R.id.ima_clear).performClick();
        assertEquals("", text(login, R.id.edit_name));
        login.findViewById(R.id.text_find_password).performClick();
        // next consumes one started intent per call, so each click is checked right after it is
        // made.
        assertEquals(UI + "FindPasswordActivity", next(login).getComponent().getClassName());
        login.findViewById(R.id.btn_regist).performClick();
        assertEquals(UI + "RegistActivity", next(login).getComponent().getClassName());
    }

    @Test
    public void tenTapsOpenTheServerSwitchWhoseStarTogglesDebugMode() {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // Nine taps leave no dialog; only the tenth opens the server switch.
        for (int i = 0; i < 9; i++) {
            login.findViewById(R.id.bt_secret).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        login.findViewById(R.id.bt_secret).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.out_net), text(dialog.findViewById(R.id.tv_current)));
        // Each click on st_debug flips the stored debug-mode flag: the first turns it on, the
        // second turns it off.
        dialog.findViewById(R.id.st_debug).performClick();
        assertTrue(SharedPerferenceUtil.getUserDebugMode());
        dialog.findViewById(R.id.st_debug).performClick();
        assertFalse(SharedPerferenceUtil.getUserDebugMode());
    }

    @Test
    public void registrationSendsACodeChecksItAndRefusesAKnownNumber() throws Exception {
        Activity regist = Robolectric.buildActivity(RegistActivity.class, new Intent()).setup().get();
        ((TextView) regist.findViewById(R.id.edit_tel)).setText(CELL);
        TextView time = (TextView) regist.findViewById(R.id.button_time);
        // Requesting a code disables the button and starts a 60-second countdown in its label.
        time.performClick();
        until(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(time.isEnabled());
        assertEquals("60秒后重新获取", text(time));
        TextView code = (TextView) regist.findViewById(R.id.edit_code);
        // "x" is not the issued code, so the first submit gets code_fail; Passport.sentCode then
        // supplies the code the server sent.
        code.setText("x");
        ((TextView) regist.findViewById(R.id.edit_password)).setText("secret1");
        shadowOf(regist).setCurrentFocus(code);
        regist.findViewById(R.id.button_regist).performClick();
        until(() -> regist.getString(R.string.code_fail).equals(dialogText()));
        code.setText(Passport.sentCode(CELL));
        regist.findViewById(R.id.button_regist).performClick();
        until(() -> regist.getString(R.string.regist_succes).equals(dialogText()));
        // Advances 1000 ms for the delayed jump to the login screen, which carries the number as
        // U_ACCOUNT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent toLogin = next(regist);
        assertEquals(UI + "LoginActivity", toLogin.getComponent().getClassName());
        assertEquals(CELL, toLogin.getStringExtra("U_ACCOUNT"));
        assertTrue(client.isUserExist(CELL));
        // After 60 seconds the countdown has run out, and the button is enabled again with its
        // first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(time.isEnabled());
        assertEquals("获取验证码", text(time));

        // A second registration with the same number is refused as early as the code request.
        Activity again = Robolectric.buildActivity(RegistActivity.class, new Intent()).setup().get();
        ((TextView) again.findViewById(R.id.edit_tel)).setText(CELL);
        again.findViewById(R.id.button_time).performClick();
        until(() -> "您已经注册过了，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerEndsItsProgressOnAKnownNumberOrNoServerAndShowsNothingOnceLeft() throws Exception {
        // The controller is kept so that the activity can be taken through pause, stop and destroy
        // later.
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class, new Intent()).setup();
        Activity regist = controller.get();
        ((TextView) regist.findViewById(R.id.edit_tel)).setText(CELL);
        regist.findViewById(R.id.button_time).performClick();
        until(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        TextView code = (TextView) regist.findViewById(R.id.edit_code);
        code.setText("x");
        ((TextView) regist.findViewById(R.id.edit_password)).setText("secret1");
        shadowOf(regist).setCurrentFocus(code);
        // Registers the number after the code was sent, so the submit takes the already-registered
        // path.
        AccountTest.register(client, CELL, "secret1");
        regist.findViewById(R.id.button_regist).performClick();
        until(() -> "您已经注册过了，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        // On that path the progress dialog is closed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        standIn.stop();
        regist.findViewById(R.id.button_regist).performClick();
        until(() -> regist.getString(R.string.net_timeout).equals(dialogText()));
        regist.findViewById(R.id.button_regist).performClick();
        // Waits until the main looper has queued work from the pending request, so that its answer
        // is only handled after the activity is destroyed.
        Await.aside(() -> !shadowOf(Looper.getMainLooper()).isIdle(), 10000);
        controller.pause().stop().destroy();
        // Idling after destroy delivers the late answer; dialogText is null because the latest
        // dialog carries no toast_text view.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogText());
    }

    @Test
    public void passwordResetChecksTheCodeAndRefusesTheOldPassword() throws Exception {
        // The account exists with secret1, so that reusing that password can be refused as
        // pwd_equal.
        AccountTest.register(client, CELL, "secret1");
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup().get();
        ((TextView) find.findViewById(R.id.edit_tel)).setText(CELL);
        find.findViewById(R.id.button_time).performClick();
        until(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        TextView code = (TextView) find.findViewById(R.id.edit_code);
        TextView password = (TextView) find.findViewById(R.id.edit_password);
        code.setText("x");
        password.setText("secret1");
        shadowOf(find).setCurrentFocus(code);
        find.findViewById(R.id.button_reset).performClick();
        until(() -> find.getString(R.string.code_fail).equals(dialogText()));
        code.setText(Passport.sentCode(CELL));
        find.findViewById(R.id.button_reset).performClick();
        until(() -> find.getString(R.string.pwd_equal).equals(dialogText()));
        password.setText("secret2");
        find.findViewById(R.id.button_reset).performClick();
        until(() -> find.getString(R.string.reset_success).equals(dialogText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CELL, next(find).getStringExtra("U_ACCOUNT"));
        // Logs in with the new password against the server, which shows the reset reached it.
        client.loginByPassword(CELL, "secret2");

        // left while its check runs: the late answer shows nothing
        ActivityController<FindPasswordActivity> controller = Robolectric.buildActivity(FindPasswordActivity.class, new Intent()).setup();
        Activity left = controller.get();
        ((TextView) left.findViewById(R.id.edit_tel)).setText(CELL);
        // Clears earlier toasts, because the wait below would otherwise match the previous toast
        // with the same text at once.
        ShadowToast.reset();
        left.findViewById(R.id.button_time).performClick();
        until(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) left.findViewById(R.id.edit_code)).setText("x");
        ((TextView) left.findViewById(R.id.edit_password)).setText("secret3");
        shadowOf(left).setCurrentFocus(left.findViewById(R.id.edit_code));
        // Stopping the server before the submit leaves the check pending while the activity is
        // torn down.
        standIn.stop();
        left.findViewById(R.id.button_reset).performClick();
        Await.aside(() -> !shadowOf(Looper.getMainLooper()).isIdle(), 10000);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogText());
    }

    @Test
    public void userCentreTabShowsTheNicknameOpensItsRowsAndLogsOut() throws Exception {
        AccountTest.register(client, CELL, "secret1");
        // Seeds the stored session in order: the access token is fetched with the flush token
        // stored on the line before.
        SharedPerferenceUtil.setUserAccount(CELL);
        SharedPerferenceUtil.setFlushToken(client.loginByPassword(CELL, "secret1"));
        SharedPerferenceUtil.setAccessToken(client.getAccessToken(SharedPerferenceUtil.getFlushToken(null)));
        UserProfileInfo profile = new UserProfileInfo();
        profile.setNickName("小明");
        // Stores a nickname on the server for the fragment to fetch; settle waits for that report
        // to finish.
        UserRequestClient.getInstance(RuntimeEnvironment.getApplication()).reportUserInfo("t", profile, null);
        settle();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tab = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View view = tab.getView();
        // Before the profile arrives, the account shows masked: the first three and last two
        // digits are kept, 13712345678 → 137****78.
        assertEquals("137****78", text(view.findViewById(R.id.tv_user_account)));
        // Once pending work settles, the fetched nickname replaces the masked number and is also
        // cached in preferences.
        settle();
        assertEquals("小明", text(view.findViewById(R.id.tv_user_account)));
        assertEquals("小明", SharedPerferenceUtil.getUserNickname());
        assertEquals("V2.1.6", text(view.findViewById(R.id.tv_version)));
        // Each row pairs a view id name, resolved through getIdentifier, with the activity its
        // click must start.
        String[][] rows = {{"rl_user_center", "UserCenterActivity"}, {"rl_msg_center", "MessageCenterActivity"},
                {"rl_alarm_notify", "AlarmReminderActivity"}, {"rl_faq_help", "CommonHelpActivity"}};
        for (String[] row : rows) {
            view.findViewById(host.getResources().getIdentifier(row[0], "id", host.getPackageName())).performClick();
            assertEquals(UI + row[1], next(host).getComponent().getClassName());
        }
        view.findViewById(R.id.bt_login_out).performClick();
        // Cancel closes the logout dialog and leaves the session in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancle).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view.findViewById(R.id.bt_login_out).performClick();
        // Confirming clears the stored account and flush token, starts LoginActivity and finishes
        // the host.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_logout).performClick();
        assertEquals("", SharedPerferenceUtil.getUserAccount());
        assertEquals("", SharedPerferenceUtil.getFlushToken(host));
        assertEquals(UI + "LoginActivity", next(host).getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next one started, or null
     * if none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns null, rather than throwing, when there is no dialog or the latest one lacks
     * toast_text, so it is safe inside polling conditions.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View text = dialog == null ? null : dialog.findViewById(R.id.toast_text);
        return text == null ? null : text(text);
    }
}
