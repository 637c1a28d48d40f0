/*
 * Overrides the callback a() of FirebaseInstanceIdService: it calls super first, then caches the
 * value read into refreshedToken. It uses the same "MobileDialer" preference key as
 * FCMRegistrationIntentService and the same rule, saving only a non-null value that differs from
 * the stored one.
 */
package com.elvalio.itelmobiledialer.pushhelper.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ReveFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void a() {
        super.a();
        String refreshedToken = FirebaseInstanceId.a().d();
        // The token itself is not written to the log
        Log.e("FCM_PUSH", "FirebaseInstanceIDService got refreshed token");

        if (refreshedToken != null) {
            // Both services write this key, so whichever runs later with a different value
            // overwrites the other's entry.
            String previousToken = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("gcm_registration_id", "");
            if (!previousToken.equals(refreshedToken)) {
                //Apply
                SharedPreferences.Editor editor = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit();
                editor.putString("gcm_registration_id", refreshedToken).apply();
            }
        }


        Log.e("FCM_PUSH", "sendRegistrationToServer");
    }
}
