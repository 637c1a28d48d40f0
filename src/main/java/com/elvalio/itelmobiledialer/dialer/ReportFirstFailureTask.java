/*
 * Shows a short toast saying the report failed and is being retried; it touches no list or view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.Toast;

final class ReportFirstFailureTask implements Runnable {
    final RechargeReportActivity activity;

    ReportFirstFailureTask(RechargeReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, "Could not load the recharge report, retrying", Toast.LENGTH_SHORT).show();
    }
}
