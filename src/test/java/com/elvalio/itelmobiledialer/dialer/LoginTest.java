/*
 * Drives LoginActivity against a started and reset OperatorServer, with DialerService created
 * before each test and destroyed after it. Each test types a number and password and calls onOk
 * directly. It then checks the toast, whether the screen finishes, and registration both in
 * SIPProvider and on the server.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Waits;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mobiledialer.vivatel_60188.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    ServiceController<DialerService> service;
    LoginActivity login;

    @Before
    public void setUp() {
        OperatorServer.start();
        OperatorServer.reset();
        // The static flag is cleared so a registration left by an earlier test cannot satisfy the
        // check.
        SIPProvider.registered = false;
        service = Robolectric.buildService(DialerService.class).create();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.destroy();
        OperatorServer.stop();
    }

    void logIn(String number, String password) {
        ((EditText) login.findViewById(R.id.mobile_number)).setText(number);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.onOk(null);
    }

    @Test
    public void emptyFieldIsRefused() {
        logIn("8801711000001", "");
        // A blank password is refused on the screen with a toast, and the screen stays open.
        assertEquals(login.getString(R.string.blank_user_pass_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPasswordRegistersAndClosesWithOk() {
        logIn("8801711000001", "pass1234");
        // The login answer arrives on a background thread, so the test waits for the activity to
        // finish before reading its result.
        Waits.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SIPProvider.registered);
        assertTrue(OperatorServer.isRegistered("8801711000001"));
    }

    @Test
    public void wrongPasswordShowsFailureAndStays() {
        logIn("8801711000001", "wrong");
        // Waits for any toast, then checks that it reports the failure.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
        assertFalse(login.isFinishing());
        assertFalse(OperatorServer.isRegistered("8801711000001"));
    }
}
