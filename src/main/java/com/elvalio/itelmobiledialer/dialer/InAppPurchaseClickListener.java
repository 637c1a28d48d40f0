/*
 * Opens the in-app purchase screen on top of the recharge options screen when the bound view is
 * clicked; no extras are passed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class InAppPurchaseClickListener implements View.OnClickListener {
    final RechargeOptionMoreActivity activity;

    InAppPurchaseClickListener(RechargeOptionMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, FanytelInAppPurchaseNEWActivity.class));
    }
}
