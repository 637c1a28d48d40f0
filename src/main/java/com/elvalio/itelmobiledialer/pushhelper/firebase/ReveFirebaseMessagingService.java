/*
 * Handles incoming push messages by reading "type", "number" and "message" from the map returned
 * by message.b(). Types "1" and "4" pass the number and text to PushMessageHandler, and type "0"
 * sets the static audioCallReceived flag. Whenever a type is present, known or not, DialerService
 * is started with a "got_push" extra. An empty map or a missing type leads only to logging.
 */
package com.elvalio.itelmobiledialer.pushhelper.firebase;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.PushMessageHandler;

import java.util.ArrayList;

public class ReveFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so the flag outlives this service instance; this class sets it but never resets it.
     */
    public static boolean audioCallReceived = false;
    private static final ArrayList<String> numberHistory = new ArrayList<>();
    private static final ArrayList<String> messageHistory = new ArrayList<>();
    long lastPushTime = 0;

    @Override
    public final void a(RemoteMessage message) {
        Log.i("FCM_PUSH", "From: " + message.a());

        // Check if message contains a data payload.
        if (message.b().size() > 0) {
            Log.i("FCM_PUSH", "Data Payload: " + message.b().toString());

            try {
                String action = message.b().get("type");
                String fromNumber = message.b().get("number");
                String userMsg = message.b().get("message");
                Log.w("FCM_PUSH", "FCM Got Push type: " + action + " from_number: " + fromNumber + " message: " + userMsg + " callerId: " + message.b().get("CallID"));

                if (action != null) {

                    Log.d("FCM_PUSH", "GCM received message action " + (action.equals("1") ? "message" : "text") + " " + fromNumber + " " + userMsg);
                    // For example, type "4" takes the same text path as "1", while a type of "2"
                    // matches neither branch but still starts DialerService below.
                    if (action.equals("1") || action.equals("4")) {
                        Log.i("FCM_PUSH", "GCM Got Push notification for Text Message from " + fromNumber);

                        PushMessageHandler.getInstance(this).onTextMessage(fromNumber, userMsg);
                    } else if (action.equals("0")) {
                        Log.i("FCM_PUSH", "GCM Got Push notification for audio call from: " + fromNumber);
                        audioCallReceived = true;
                    }

                    Intent dialerServiceIntent = new Intent(this, DialerService.class);
                    dialerServiceIntent.putExtra("got_push", "");
                    // From Android O on, a service started from the background must use
                    // startForegroundService, and that service then has to call startForeground
                    // promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(dialerServiceIntent);
                    } else {
                        startService(dialerServiceIntent);
                    }
                }
            } catch (Exception ex) {
                // Any exception from reading the payload or starting the service is printed and
                // swallowed, so the callback returns normally.
                ex.printStackTrace();
            }
        }
    }

}
