/*
 * Copies a status broadcast onto the in-app purchase screen: the status text and the registered
 * flag, which counts as false when the extra is absent.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RechargeBroadcastReceiver extends BroadcastReceiver {
    final FanytelInAppPurchaseNEWActivity activity;

    RechargeBroadcastReceiver(FanytelInAppPurchaseNEWActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.setStatusText(intent.getStringExtra("status"));
        this.activity.setStatusIcon(intent.getBooleanExtra("registered", false));
    }
}
