package com.altemex.athena.phone.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.Passport;
import com.altemex.standin.StandIn;
import com.altemex.testutil.Await;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs as the screens call them (PassportClient, TokenManger) against the passport
 * stand-in: registration by SMS code, login, password reset, token refresh, and their errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String CELL = "13812345678";
    private StandIn standIn;
    private PassportClient client;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start(0);
        standIn.useAsProxy();
        PassportClient.setSubSystemId(4);
        client = new PassportClient();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Registers CELL with password as RegistActivity does; returns nothing, throws on refusal. */
    public static void register(PassportClient client, String cell, String password) throws Exception {
        assertFalse(client.isUserExist(cell));
        assertTrue(client.sendPhoneCode(cell));
        String code = Passport.sentCode(cell);
        assertTrue(client.isPhoneCodeRight(cell, code));
        client.regPassportByCell(cell, code, password);
    }

    @Test
    public void registrationChecksTheSmsCodeAndRefusesAKnownNumber() throws Exception {
        assertTrue(client.sendPhoneCode(CELL));
        String code = Passport.sentCode(CELL);
        assertFalse(client.isPhoneCodeRight(CELL, code.equals("000000") ? "111111" : "000000"));
        try {
            client.regPassportByCell(CELL, "x" + code, "secret1");
            fail("wrong code accepted");
        } catch (PassportCallException expected) {
            assertEquals("验证码错误", expected.getMessage());
        }
        assertTrue(client.isPhoneCodeRight(CELL, code));
        assertEquals("1000", client.regPassportByCell(CELL, code, "secret1"));
        assertTrue(client.isUserExist(CELL));
        assertTrue(client.sendPhoneCode(CELL));
        try {
            client.regPassportByCell(CELL, Passport.sentCode(CELL), "secret2");
            fail("registered twice");
        } catch (PassportCallException expected) {
            assertEquals("用户已存在", expected.getMessage());
        }
    }

    @Test
    public void loginGivesFlushThenAccessTokenAndTellsWrongPasswordFromNoServer() throws Exception {
        register(client, CELL, "secret1");
        assertEquals("1", failureOf(() -> client.loginByPassword(CELL, "secret2")));
        String flushToken = client.loginByPassword(CELL, "secret1");
        String accessToken = client.getAccessToken(flushToken);
        assertEquals(CELL, Passport.accountOf(accessToken));
        assertEquals(Passport.VALID_TIME, SharedPerferenceUtil.getAccessTokenValidTime());
        assertEquals("1", failureOf(() -> client.getAccessToken("unknown")));
        standIn.stop();
        assertEquals("0", failureOf(() -> client.loginByPassword(CELL, "secret1")));
    }

    @Test
    public void passwordResetNeedsTheCodeAndANewPassword() throws Exception {
        register(client, CELL, "secret1");
        assertTrue(client.sendPhoneCode(CELL));
        String code = Passport.sentCode(CELL);
        assertEquals("3", failureOf(() -> client.resetPwdByCell(CELL, "x" + code, "secret2")));
        assertEquals("4", failureOf(() -> client.resetPwdByCell(CELL, code, "secret1")));
        assertTrue(client.resetPwdByCell(CELL, code, "secret2"));
        assertEquals("1", failureOf(() -> client.loginByPassword(CELL, "secret1")));
        client.loginByPassword(CELL, "secret2");
    }

    @Test
    public void accessTokenIsRefreshedOnReconnectBeforeItExpires() throws Exception {
        register(client, CELL, "secret1");
        TokenManger tokens = TokenManger.getInstance();
        tokens.onNetDisconnected();
        SharedPerferenceUtil.setFlushToken(client.loginByPassword(CELL, "secret1"));
        SharedPerferenceUtil.setAccessToken("old");
        SharedPerferenceUtil.setAccessTokenValidTime(3601);
        tokens.onNetConnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Await.until(() -> !"old".equals(SharedPerferenceUtil.getAccessToken()));
        assertNotEquals("old", SharedPerferenceUtil.getAccessToken());
        assertEquals(CELL, Passport.accountOf(SharedPerferenceUtil.getAccessToken()));
        assertEquals(Passport.VALID_TIME, SharedPerferenceUtil.getAccessTokenValidTime());
        tokens.onNetDisconnected();
    }

    interface Call {
        Object run() throws Exception;
    }

    /** The message a passport call fails with: "0" no server, "1" refused, "3" code, "4" same password. */
    static String failureOf(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            return e.getMessage();
        }
        throw new AssertionError("call did not fail");
    }
}
