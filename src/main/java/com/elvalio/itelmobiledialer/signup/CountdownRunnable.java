/*
 * One tick of the signup countdown, holding the CountdownTask that supplies the activity and its
 * timer. While countdownValue is above zero the tick only displays it. At zero or below it calls
 * onCountdownFinished, cancels the timer, hides the counter, and re-enables the resend and retry
 * buttons in the signup text color. This runnable never changes countdownValue; the value must be
 * decremented elsewhere.
 */
package com.elvalio.itelmobiledialer.signup;

import android.view.View;

import com.mobiledialer.vivatel_60188.R;

import java.util.Locale;

final class CountdownRunnable implements Runnable {
    final CountdownTask countdown;

    CountdownRunnable(CountdownTask countdown) {
        this.countdown = countdown;
    }

    @Override
    public final void run() {
        // A value of 1 is still displayed; only the tick that sees 0 ends the countdown.
        if (this.countdown.activity.countdownValue > 0) {
            this.countdown.activity.countdownText.setText(String.format(Locale.ENGLISH, "%d", this.countdown.activity.countdownValue));
        } else {
            this.countdown.activity.onCountdownFinished();
            this.countdown.timer.cancel();
            this.countdown.activity.countdownText.setVisibility(View.GONE);
            this.countdown.activity.resendButton.setTextColor(this.countdown.activity.getResources().getColor(R.color.signup_text_color));
            this.countdown.activity.retryButton.setTextColor(this.countdown.activity.getResources().getColor(R.color.signup_text_color));
            this.countdown.activity.resendButton.setEnabled(true);
            this.countdown.activity.retryButton.setEnabled(true);
        }
    }
}
