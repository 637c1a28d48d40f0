/*
 * Walks SignupActivity's phone sign-up. A typed number enables submit, and submit asks
 * FirebaseAuth for a code and starts a countdown. The code comes back either typed into a dialog
 * or in an SMS from the sign-up sender. Tests read the code recorded for PHONE, feed it back, and
 * check that the activity finishes with the credentials saved.
 */
package com.elvalio.itelmobiledialer.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elvalio.itelmobiledialer.Waits;
import com.google.android.gms.tasks.g;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Timer;

import operator.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    /**
     * PHONE is given with a plus; the saved username is expected without it.
     */
    private static final String PHONE = "+8801711000002";
    private ActivityController<SignupActivity> controller;
    private SignupActivity activity;

    @Before
    public void setUp() {
        OperatorServer.start();
        OperatorServer.reset();
        controller = Robolectric.buildActivity(SignupActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        OperatorServer.stop();
    }

    private String requestCode() {
        activity.inputField.setText(PHONE);
        activity.submitButton.performClick();
        // Idling the main looper lets the work posted by the click run before the code is read.
        shadowOf(Looper.getMainLooper()).idle();
        return FirebaseAuth.lastCodeFor(PHONE);
    }

    private void typeCode(String code) {
        activity.dialogInput.setText(code);
        // Pressing the newest dialog's positive button submits whatever was typed into
        // dialogInput.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSignedUp() {
        Waits.until(activity::isFinishing);
        assertEquals("8801711000002", activity.preferences.getString("username", ""));
        assertEquals("pass5678", activity.preferences.getString("password", ""));
    }

    private static byte[] pack(String s) {
        // Each 7-bit character is packed at bit offset 7*i. For example, five characters take (35
        // + 7) / 8 = 5 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < s.length(); i++, bit += 7) {
            out[bit / 8] |= s.charAt(i) << bit % 8;
            // When the offset within the byte is 2 to 7, the character's upper bits spill into the
            // next byte; at 0 or 1, all seven bits fit. The compound |= narrows to a byte,
            // dropping whatever passes its top.
            if (bit % 8 > 1) out[bit / 8 + 1] |= s.charAt(i) >> 8 - bit % 8;
        }
        return out;
    }

    private void sms(String from, String body) {
        byte[] a = pack(from), b = pack(body);
        // The 14 extra bytes are the two fixed runs: 4 before the sender and 10 before the body.
        ByteBuffer pdu = ByteBuffer.allocate(14 + a.length + b.length).put(new byte[] {0, 4, (byte) (from.length() * 7 / 4 + 1), (byte) 0xD0})
                .put(a).put(new byte[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length()}).put(b);
        // SMS_RECEIVED carries the raw PDUs under pdus and their encoding under format, as the
        // platform's SMS intents do.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.array()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitIsEnabledOnlyWithANumber() {
        assertFalse(activity.submitButton.isEnabled());
        activity.inputField.setText("5");
        assertTrue(activity.submitButton.isEnabled());
        activity.inputField.setText("");
        assertFalse(activity.submitButton.isEnabled());
    }

    @Test
    public void countdownEnablesResendAndRetryAtZero() {
        assertNotNull(requestCode());
        assertEquals("60", activity.countdownText.getText().toString());
        assertFalse(activity.resendButton.isEnabled() || activity.retryButton.isEnabled());
        // Runs one tick directly instead of scheduling it on the timer, then idles so the tick's
        // UI update lands, turning 60 into 59. With countdownValue set to 1, the next tick reaches
        // 0, which enables both buttons and hides the countdown.
        new CountdownTask(activity, new Timer()).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59", activity.countdownText.getText().toString());
        activity.countdownValue = 1;
        new CountdownTask(activity, new Timer()).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.resendButton.isEnabled() && activity.retryButton.isEnabled());
        assertEquals(View.GONE, activity.countdownText.getVisibility());
    }

    @Test
    public void smsFromTheSignupSenderSignsUp() {
        String code = requestCode();
        // A message from another sender must be ignored, so no TEMP_PIN is stored.
        sms("OTHER", code);
        assertEquals("", activity.preferences.getString("TEMP_PIN", ""));
        sms(activity.getString(com.mobiledialer.vivatel_60188.R.string.signup_sms_token), code);
        assertSignedUp();
    }

    @Test
    public void wrongCodeIsRefusedThenTheRightOneSignsUp() {
        String code = requestCode();
        typeCode("x" + code);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong code", shadowOf(refused).getTitle().toString());
        // A refused code leaves signupRequested false. The refusal dialog's positive button is
        // pressed before the right code is typed.
        assertFalse(activity.signupRequested);
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typeCode(code);
        assertSignedUp();
    }

    @Test
    public void signInFailingForAnotherReasonIsShown() {
        requestCode();
        // Hands the listener a failed task directly; the toast shows the exception's message
        // prefixed with "TaskException: ".
        new SignInResultListener(activity).a(new g<AuthResult>(null, new Exception("A network error has occurred.")));
        assertEquals("TaskException: A network error has occurred.", ShadowToast.getTextOfLatestToast());
    }
}
