/*
 * Checks that pressing back on the signup choice, which the launcher opens for a new user, asks
 * for confirmation, and that confirming finishes both that screen and the launcher.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.mobiledialer.vivatel_60188.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backOnTheChoiceAsksAndYesClosesTheApp() {
        ITelMobileDialerGUI launcher = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        SignupMainActivity choice = Robolectric.buildActivity(SignupMainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(choice.getString(R.string.exit_confirmation), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, before the finishing checks read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(choice.isFinishing());
        assertTrue(launcher.isFinishing());
    }
}
