/*
 * Turns an incoming text message into a stored unread message row and a status-bar notification.
 * One instance per process, obtained through getInstance, holds the application context. Its
 * synchronized onTextMessage serialises the database insert and the notification counter across
 * callers. On Android O and later the messages channel is created before each notification, since
 * a builder there needs an existing channel id.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.MessageEntry;
import com.mobiledialer.vivatel_60188.R;

public final class PushMessageHandler {
    private static final String CHANNEL_ID = "messages";
    private static PushMessageHandler instance;
    private final Context context;
    private int notificationId;

    private PushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is reduced to the application context, so the singleton never
     * holds an activity; later callers' contexts are ignored.
     */
    public static synchronized PushMessageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the message as incoming (messagetype 1) and unread (notification 0), the values
     * DataHelper.countUnreadMessages counts, then shows it in a notification.
     */
    public final synchronized void onTextMessage(String from, String message) {
        long now = System.currentTimeMillis();
        MessageEntry entry = new MessageEntry();
        entry.number = from;
        entry.messageType = 1;
        entry.date = now;
        entry.messageContent = message;
        // Sender plus arrival time in milliseconds, for example "alice:1000", so two messages from
        // one sender differ unless they arrive in the same millisecond.
        entry.callerId = from + ":" + now;
        entry.notification = 0;
        DataHelper.getInstance(context).insertMessage(entry);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves that channel unchanged, so calling
            // this on every message keeps the channel in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(from)
                .setContentText(message)
                .setWhen(now)
                .setAutoCancel(true);
        // Pre-increment gives ids 1, 2, 3 and so on, so each message gets its own notification
        // instead of replacing the last; the counter starts again at 0 in a new process.
        manager.notify(++notificationId, builder.build());
    }
}
