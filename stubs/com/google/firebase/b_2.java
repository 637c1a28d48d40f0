// Stand-in for Firebase's SDK: the default app initialisation (FirebaseApp.initializeApp(Context)).
// It keeps the application context the other Firebase stand-ins work with.
package com.google.firebase;

import android.content.Context;

public class b_2 {
    private static Context appContext;

    public static synchronized void a(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    // null until a(Context) has run
    public static synchronized Context context() {
        return appContext;
    }
}
