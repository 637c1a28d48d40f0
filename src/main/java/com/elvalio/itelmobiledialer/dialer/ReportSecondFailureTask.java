/*
 * Final failure on the report screen: it shows a toast and reveals noDataView, leaving the current
 * list and adapter as they are.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.Toast;

final class ReportSecondFailureTask implements Runnable {
    final RechargeReportActivity activity;

    ReportSecondFailureTask(RechargeReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, "Could not load the recharge report", Toast.LENGTH_SHORT).show();
        this.activity.noDataView.setVisibility(View.VISIBLE);
    }
}
