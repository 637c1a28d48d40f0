/*
 * Turns one status broadcast into two calls on the parent: the "status" text, and an icon chosen
 * from the "registered" flag.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobiledialer.vivatel_60188.R;

// TransferCreditActivity shows no status itself: the status goes to its parent RootActivity, if any.
final class TransferCreditReceiver extends BroadcastReceiver {
    final TransferCreditActivity activity;

    TransferCreditReceiver(TransferCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        RootActivity parent = (RootActivity) this.activity.getParent();
        // With no parent, the broadcast is dropped.
        if (parent != null) {
            parent.showStatus(intent.getStringExtra("status"));
            // A registered value of true gives R.drawable.active; false or a missing extra gives
            // R.drawable.inactive.
            parent.setStatusIcon(intent.getBooleanExtra("registered", false) ? R.drawable.active : R.drawable.inactive);
        }
    }
}
