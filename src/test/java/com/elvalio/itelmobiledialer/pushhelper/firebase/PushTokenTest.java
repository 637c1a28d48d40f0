/*
 * Checks that both token paths save the Firebase token under gcm_registration_id in the
 * MobileDialer preferences. FCMRegistrationIntentService does this when started, and
 * ReveFirebaseInstanceIDService does it when a refreshed token is announced.
 */
package com.elvalio.itelmobiledialer.pushhelper.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.Waits;
import com.google.firebase.b_2;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void forgetTheAppOfEarlierTests() throws Exception {
        // These static fields keep the context and instance left by an earlier test's application,
        // and nulling them makes this test build both afresh. Field.set with a null target works
        // here only because both fields are static.
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[] {
                b_2.class.getDeclaredField("appContext"), FirebaseInstanceId.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void bothServicesStoreANewToken() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
        Robolectric.buildService(FCMRegistrationIntentService.class).create().startCommand(0, 1);
        Waits.until(() -> prefs.contains("gcm_registration_id"));
        assertEquals(FirebaseInstanceId.a().d(), prefs.getString("gcm_registration_id", ""));

        String refreshed = FirebaseInstanceId.refreshToken(app);
        // refreshToken is expected to start a service. That intent is then handed to
        // ReveFirebaseInstanceIDService as the refresh event, with start id 2.
        Intent event = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReveFirebaseInstanceIDService.class, event).create().startCommand(0, 2);
        assertEquals(refreshed, prefs.getString("gcm_registration_id", ""));
    }
}
