/*
 * Base for tests that need a signed-in account with a bound device. Before each test it starts a
 * StandIn server with port 0 and routes the app's requests to it. It then registers and logs in
 * CELL, stores the access token and UDID, and binds UDID to that account on the server. After each
 * test it stops the server.
 */
package com.altemex.athena.phone.modes;

import com.altemex.athena.phone.passport.PassportClient;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.standin.HomeDevices;
import com.altemex.standin.Passport;
import com.altemex.standin.StandIn;

import org.junit.After;
import org.junit.Before;

/** A signed-in user with a bound robot, against the stand-in server. */
public abstract class StandInCase {
    static final String UDID = "robot-udid-1";
    private static final String CELL = "13800001111";
    private StandIn standIn;

    @Before
    public void signIn() throws Exception {
        standIn = StandIn.start(0);
        standIn.useAsProxy();
        PassportClient.setSubSystemId(4);
        PassportClient client = new PassportClient();
        client.sendPhoneCode(CELL);
        client.regPassportByCell(CELL, Passport.sentCode(CELL), "secret1");
        // The token from loginByPassword is exchanged through getAccessToken for the access token
        // that later requests send.
        SharedPerferenceUtil.setAccessToken(client.getAccessToken(client.loginByPassword(CELL, "secret1")));
        SharedPerferenceUtil.setDeviceUdid(UDID);
        // The binding is made on the server side directly, not through the app's bind request.
        HomeDevices.bind(CELL, UDID);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }
}
