/*
 * Broadcast receiver that drives SignupActivity's verification steps from two sources. An
 * SMS_RECEIVED broadcast from the sender named in signup_sms_token has its body saved as
 * "TEMP_PIN" in the activity's preferences, and a CheckPinRunnable is posted to check it. A
 * "com.elvalio.itelmobiledialer.signupintent" broadcast carries a "requesttype" extra that picks
 * the next step. "success" completes signup and finishes the activity, "sms_ack" starts the
 * countdown, "pin_received" checks the PIN, and "failed" or "unsuccessful" clear both signup
 * flags.
 */
package com.elvalio.itelmobiledialer.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.mobiledialer.vivatel_60188.R;

final class SignupReceiver extends BroadcastReceiver {
    final SignupActivity activity;

    SignupReceiver(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the first PDU is read
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) ((Object[]) bundle.get("pdus"))[0]);
                String msgBody = sms.getMessageBody();
                String origAddr = sms.getOriginatingAddress();
                // The match ignores case, and an SMS from any other address is ignored entirely.
                if (origAddr.equalsIgnoreCase(activity.getString(R.string.signup_sms_token))) {
                    Toast.makeText(this.activity, origAddr + ":" + msgBody, Toast.LENGTH_LONG).show();

                    // commit() writes synchronously, so TEMP_PIN is stored before the posted
                    // CheckPinRunnable can read it.
                    this.activity.preferences.edit().putString("TEMP_PIN", msgBody).commit();

                    SignupActivity.CheckPinRunnable checkPinRunnable = this.activity.new CheckPinRunnable();
                    // Posting defers the check until after onReceive returns, on the looper of the
                    // thread running it.
                    new Handler().post(checkPinRunnable);
                    this.activity.dismissProgress();
                }
            }

        } else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String requestType = extras.getString("requesttype");
                if (requestType.equalsIgnoreCase("success")) {
                    this.activity.dismissProgress();
                    Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();

                    // The flag is set before completeSignup, which runs before finish.
                    this.activity.signupSuccessful = true;

                    this.activity.completeSignup();
                    this.activity.finish();

                } else if (requestType.equalsIgnoreCase("sms_ack")) {
                    this.activity.onSmsAcknowledged();
                    this.activity.startCountdown();
                } else if (requestType.equalsIgnoreCase("pin_received")) {
                    // Unlike the SMS path, this writes no TEMP_PIN, so the check uses whatever PIN
                    // is already stored.
                    SignupActivity.CheckPinRunnable checkPinRunnable = this.activity.new CheckPinRunnable();
                    new Handler().post(checkPinRunnable);
                    this.activity.dismissProgress();
                } else if (requestType.equalsIgnoreCase("failed")) {
                    // "failed" and "unsuccessful" are handled identically.
                    this.activity.signupRequested = false;
                    this.activity.signupSuccessful = false;
                } else if (requestType.equalsIgnoreCase("unsuccessful")) {
                    this.activity.signupRequested = false;
                    this.activity.signupSuccessful = false;
                }
            }
        }
    }
}
