// Stand-in for Firebase's SDK: FirebaseInstanceId (a() getInstance, d() getToken).
// The token is random, created once per app install and kept in this stand-in's own
// SharedPreferences. refreshToken(Context) plays the server rotating the token: it issues a new one
// and sends "com.google.firebase.INSTANCE_ID_EVENT" to the app's FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.firebase.b_2;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    static final String PREFS = "com.google.firebase.iid.standin";
    static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId a() {
        Context context = b_2.context();
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        if (instance == null) {
            instance = new FirebaseInstanceId(context);
        }
        return instance;
    }

    public String d() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = preferences.getString(KEY_TOKEN, null);
            // A missing token is made at once here, whereas Firebase's getToken() returns null
            // until a token is ready and then calls onTokenRefresh.
            if (token == null) {
                token = newToken();
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    /**
     * Issues a new token in place of the current one and starts every service of this package that
     * handles "com.google.firebase.INSTANCE_ID_EVENT" with that action. Returns the new token.
     */
    public static String refreshToken(Context context) {
        b_2.a(context);
        String token = newToken();
        synchronized (FirebaseInstanceId.class) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
        }
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        event.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
            Intent intent = new Intent(event);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.startService(intent);
        }
        return token;
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
