/*
 * Passes a status broadcast straight to RechargeShareCreditActivity: the "status" text, which is
 * null if the extra is absent, and the "registered" flag, which defaults to false when missing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShareCreditReceiver extends BroadcastReceiver {
    final RechargeShareCreditActivity activity;

    ShareCreditReceiver(RechargeShareCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.showStatus(intent.getStringExtra("status"));
        this.activity.setStatusIcon(intent.getBooleanExtra("registered", false));
    }
}
