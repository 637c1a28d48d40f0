// Stand-in for Firebase's SDK: FirebaseInstanceIdService. a() is the token-refresh hook
// (onTokenRefresh); it runs when the service is started with "com.google.firebase.INSTANCE_ID_EVENT"
// (FirebaseInstanceId.refreshToken sends it).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.b_2;

public class FirebaseInstanceIdService extends Service {

    public void a() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the real SDK initialises the default app when the process starts
        b_2.a(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            a();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
