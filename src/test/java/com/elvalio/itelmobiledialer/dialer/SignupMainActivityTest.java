/*
 * Drives SignupMainActivity through its three Account Kit outcomes by handing onActivityResult a
 * login result directly: an authorization code, an access token, and an error. No login screen is
 * shown. Each test starts and resets OperatorServer and creates a DialerService beside the
 * activity. It then checks the saved credentials, the operator's registration or the toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.c;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class SignupMainActivityTest {
    private ServiceController<DialerService> service;
    private SignupMainActivity activity;

    @Before
    public void setUp() {
        OperatorServer.start();
        OperatorServer.reset();
        service = Robolectric.buildService(DialerService.class).create();
        activity = Robolectric.buildActivity(SignupMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.destroy();
        OperatorServer.stop();
    }

    private void login(AccessToken token, String code, AccountKitError error) {
        // The result travels as a Parcelable extra. Its last constructor argument, false, marks
        // the login as not cancelled, so the token, code or error given decides the path.
        activity.onActivityResult(101, Activity.RESULT_OK,
                new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(token, code, error, false)));
        // error is fixed for the call, so an error login passes this wait at once. Only the
        // success logins wait for the activity to start finishing.
        Waits.until(() -> error != null || activity.isFinishing());
    }

    @Test
    public void authorizationCodeEndsInARegisteredAccount() {
        login(null, "code-1", null);
        String user = activity.prefs.getString("username", "");
        assertEquals(user, activity.prefs.getString("phone", ""));
        Waits.until(() -> OperatorServer.isRegistered(user));
    }

    @Test
    public void accessTokenSignsUpTheAccountKitNumber() {
        // c.a hands this account back through the main looper, so it must be set before the login.
        // Its number prints as +8801711000002, and the username is expected as 8801711000002,
        // without the plus.
        c.setCurrentAccount(new Account("7", new PhoneNumber("880", "1711000002")));
        login(new AccessToken("7", "token-1"), null, null);
        assertEquals("8801711000002", activity.prefs.getString("username", ""));
        assertEquals("pass5678", activity.prefs.getString("password", ""));
    }

    @Test
    public void loginErrorShowsItsMessage() {
        login(null, null, new AccountKitError("Invalid code"));
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
    }
}
