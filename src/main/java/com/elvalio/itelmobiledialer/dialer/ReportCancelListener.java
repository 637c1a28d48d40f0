/*
 * Finishes the recharge report screen on click; nothing here stops a loader that is still running.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ReportCancelListener implements View.OnClickListener {
    final RechargeReportActivity activity;

    ReportCancelListener(RechargeReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
