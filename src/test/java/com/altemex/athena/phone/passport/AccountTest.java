/*
 * Runs PassportClient, TokenManger and HttpRequestUtil against a StandIn server started fresh for
 * each test, plus a raw ServerSocket that accepts but never replies. The refresh test drives
 * TokenManger through disconnect and reconnect and reads the result back from
 * SharedPerferenceUtil. The timeout test submits each request on a separate thread and expects a
 * SocketTimeoutException.
 */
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Token refresh (TokenManger) against the passport stand-in, a request to a server that never
 * answers, and registration as the screens' tests
 * need it; the screens' own paths are AccountScreensTest.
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
        // Each step asserts, so an existing account or a refused code fails the caller's test at
        // that step.
        assertFalse(client.isUserExist(cell));
        assertTrue(client.sendPhoneCode(cell));
        // The code is read from the StandIn Passport record of what it sent.
        String code = Passport.sentCode(cell);
        assertTrue(client.isPhoneCodeRight(cell, code));
        client.regPassportByCell(cell, code, password);
    }

    @Test
    public void accessTokenIsRefreshedOnReconnectBeforeItExpires() throws Exception {
        register(client, CELL, "secret1");
        TokenManger tokens = TokenManger.getInstance();
        // TokenManger is put in the disconnected state first, so onNetConnected below is a
        // transition from offline.
        tokens.onNetDisconnected();
        SharedPerferenceUtil.setFlushToken(client.loginByPassword(CELL, "secret1"));
        SharedPerferenceUtil.setAccessToken("old");
        // With flush token, old access token and valid time 3601 stored, reconnecting is expected
        // to replace the access token.
        SharedPerferenceUtil.setAccessTokenValidTime(3601);
        tokens.onNetConnected();
        // Idling the main looper for a second runs what reconnect scheduled. The new token must
        // belong to CELL and carry the server's VALID_TIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Await.until(() -> !"old".equals(SharedPerferenceUtil.getAccessToken()));
        assertNotEquals("old", SharedPerferenceUtil.getAccessToken());
        assertEquals(CELL, Passport.accountOf(SharedPerferenceUtil.getAccessToken()));
        assertEquals(Passport.VALID_TIME, SharedPerferenceUtil.getAccessTokenValidTime());
        tokens.onNetDisconnected();
        try {
            // An unknown flush token must be refused with an exception whose message is 1.
            client.getAccessToken("unknown");
            fail("unknown flush token accepted");
        } catch (Exception refused) {
            assertEquals("1", refused.getMessage());
        }
    }

    @Test
    public void aServerThatAcceptsAndNeverAnswersFailsTheRequest() throws Exception {
        // Requests run on a separate thread so a call that hangs cannot hang the test; the
        // five-second get bounds each one.
        ExecutorService caller = Executors.newSingleThreadExecutor();
        // Backlog 50 on loopback: connections are accepted but nothing is read or written. With
        // timeout argument 500, each request must fail with a SocketTimeoutException wrapped in
        // ExecutionException.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            for (Callable<String> request : List.<Callable<String>>of(() -> new HttpRequestUtil().sendGet(url, 500),
                    () -> new HttpRequestUtil().sendPost(url, "a=1", 500))) {
                try {
                    caller.submit(request).get(5, TimeUnit.SECONDS);
                    fail("answered");
                } catch (ExecutionException timedOut) {
                    assertTrue(timedOut.getCause() instanceof SocketTimeoutException);
                }
            }
        } finally {
            caller.shutdown();
        }
    }
}
