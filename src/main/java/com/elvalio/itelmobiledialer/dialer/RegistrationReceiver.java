/*
 * Closes the login screen with an OK result when registration succeeds, and otherwise keeps it
 * open with a toast naming the status.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

// Waits for the outcome of the registration the login asked for; other status broadcasts are ignored.
final class RegistrationReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    RegistrationReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("registration_result");
        if (result == null) {
            return;
        }
        // loginProgress may be null, and only a dialog that is showing is dismissed.
        if (this.activity.loginProgress != null && this.activity.loginProgress.isShowing()) {
            this.activity.loginProgress.dismiss();
        }
        // Any value other than "success" counts as a failure.
        if (result.equals("success")) {
            LoginActivity.finishWithResultOk(this.activity);
        } else {
            // The login screen is left open for another attempt.
            Toast.makeText(this.activity, "Login failed: " + intent.getStringExtra("status"), Toast.LENGTH_SHORT).show();
        }
    }
}
