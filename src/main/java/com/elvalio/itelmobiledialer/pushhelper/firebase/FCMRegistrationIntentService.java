/*
 * Runs on the IntentService worker thread: it calls b_2.a with the application context, reads a
 * value into refreshedToken and caches it in the "MobileDialer" preferences under
 * "gcm_registration_id". The write happens only when the value is non-null and differs from the
 * stored one, so repeated runs with the same value leave preferences untouched. Any exception is
 * caught and logged, so a failure ends this run without crashing the service.
 */
package com.elvalio.itelmobiledialer.pushhelper.firebase;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.b_2;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationIntentService extends IntentService {

    public FCMRegistrationIntentService() {
        super("FCM_PUSH");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            b_2.a(getApplicationContext());

            String refreshedToken = FirebaseInstanceId.a().d();
            // The token itself is not written to the log
            Log.e("FCM_PUSH", "FirebaseInstanceIDService got refreshed token");
            Log.i("FCM_PUSH", "FCM Registration Token received");

            if (refreshedToken != null) {
                // A missing preference reads as "", so the first non-empty value always counts as
                // changed and is stored.
                String previousToken = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("gcm_registration_id", "");
                if (!previousToken.equals(refreshedToken)) {
                    //Apply
                    SharedPreferences.Editor editor = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit();
                    // apply() commits to memory at once and writes to disk in the background.
                    editor.putString("gcm_registration_id", refreshedToken).apply();
                }
            }
        } catch (Exception e) {
            Log.e("FCM_PUSH", "Failed to complete token refresh", e);
        }
    }
}
