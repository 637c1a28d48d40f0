/*
 * Scheduled by SignupActivity.startCountdown after a 1000 ms delay, then every 1000 ms. Starting
 * from 60, the value reaches 0 on the sixtieth run, about a minute later.
 */
package com.elvalio.itelmobiledialer.signup;

import java.util.Timer;
import java.util.TimerTask;

// Counts the activity's countdown down once a run and shows it on the UI thread.
final class CountdownTask extends TimerTask {
    final SignupActivity activity;
    final Timer timer;

    CountdownTask(SignupActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public final void run() {
        this.activity.countdownValue--;
        this.activity.runOnUiThread(new CountdownRunnable(this));
    }
}
