/*
 * Reacts to sign-up outcomes carried in the "requesttype" extra. On "success" it closes the wait
 * dialog, starts registration and finishes SignupMainActivity; on a failure it shows a toast and
 * stops registration.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class SignupStatusReceiver extends BroadcastReceiver {
    final SignupMainActivity activity;

    SignupStatusReceiver(SignupMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String requestType = intent.getStringExtra("requesttype");
        // Any other value, null included, is ignored; calling equals on the literal keeps a
        // missing extra from throwing.
        if ("success".equals(requestType)) {
            this.activity.dismissWaitDialog();
            this.activity.startRegistration();
            this.activity.finish();
        } else if ("failed".equals(requestType) || "unsuccessful".equals(requestType)) {
            this.activity.dismissWaitDialog();
            String message = intent.getStringExtra("message");
            Toast.makeText(this.activity, message != null ? message : "Sign up failed", Toast.LENGTH_LONG).show();
            this.activity.stopRegistration();
        }
    }
}
