/*
 * Feeds ReveFirebaseMessagingService one push intent per test and checks what each push type does.
 * Type "1" stores an unread message and posts a notification; type "0" marks an incoming call and
 * starts DialerService; a push with no type does neither. The static call flag is cleared before
 * each test because it outlives the service.
 */
package com.elvalio.itelmobiledialer.pushhelper.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataHelper.getInstance(app).close();
        ReveFirebaseMessagingService.audioCallReceived = false;
    }

    void push(String type) {
        // Every push comes from the same number, and unread() counts against that number.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "operator")
                .putExtra("number", "8801711000002").putExtra("message", "hello");
        if (type != null) {
            push.putExtra("type", type);
        }
        // startCommand delivers the push intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ReveFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    int unread() {
        return DataHelper.getInstance(app).countUnreadMessages("8801711000002");
    }

    @Test
    public void textPushIsStoredUnreadAndNotified() {
        push("1");
        assertEquals(1, unread());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void callPushMarksTheCallAndStartsTheDialer() {
        push("0");
        assertTrue(ReveFirebaseMessagingService.audioCallReceived);
        // Returns the next intent queued by startService, or null when none was started; the
        // no-type test relies on that null.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DialerService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("got_push"));
    }

    @Test
    public void pushWithoutTypeChangesNothing() {
        push(null);
        assertFalse(ReveFirebaseMessagingService.audioCallReceived);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, unread());
    }
}
