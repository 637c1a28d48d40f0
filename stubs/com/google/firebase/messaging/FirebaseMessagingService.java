// Stand-in for Firebase's SDK: FirebaseMessagingService. A message arrives as a start of the service
// with action "com.google.firebase.MESSAGING_EVENT": extra "from" is the sender, every other String
// extra is a data entry. a(RemoteMessage) is the onMessageReceived hook.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.b_2;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void a(RemoteMessage message) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the real SDK initialises the default app when the process starts
        b_2.a(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Only "from" is dropped here; Firebase's getData() also leaves out its
                    // reserved keys, such as those starting with "google." or "gcm.".
                    if (!"from".equals(key) && value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            a(new RemoteMessage(intent.getStringExtra("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
