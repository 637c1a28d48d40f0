/*
 * Checks that a status broadcast reaches RootActivity's title bar, both when RootActivity is shown
 * and when a tab screen runs with it as parent. The shared helper sends the broadcast, drains the
 * main looper, and reads back the status text and icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.mobiledialer.vivatel_60188.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {
    ActivityController<RootActivity> root;

    @Before
    public void setUp() {
        // These static fields keep their values between tests, so each test resets them to the
        // unregistered state before the activity is built.
        SIPProvider.registered = false;
        ITelMobileDialerGUI.statusText = "Not registered";
        root = Robolectric.buildActivity(RootActivity.class).setup();
    }

    void sendRegisteredAndCheckTitle() {
        Intent status = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        status.putExtra("status", "Registered").putExtra("registered", true);
        LocalBroadcastManager.getInstance(root.get()).sendBroadcast(status);
        // LocalBroadcastManager.sendBroadcast only posts the delivery to the main looper. Without
        // idling, the title would still show the old status when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Registered", ((TextView) root.get().findViewById(R.id.status_text)).getText().toString());
        ImageView icon = root.get().findViewById(R.id.status_icon);
        assertEquals(R.drawable.active, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void titleBarShowsTheDialerStatus() {
        sendRegisteredAndCheckTitle();
    }

    @Test
    public void aTabScreenPassesTheStatusToTheTitleBar() {
        root.destroy();
        ActivityController<RechargeOptionMoreActivity> option = Robolectric.buildActivity(RechargeOptionMoreActivity.class);
        // The parent is set before setup so the child screen already has it while it is being
        // created.
        shadowOf(option.get()).setParent(root.get());
        option.setup();
        sendRegisteredAndCheckTitle();
    }
}
