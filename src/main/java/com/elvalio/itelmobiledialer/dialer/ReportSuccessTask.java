/*
 * Refreshes the report list after rows were appended, then shows noDataView only while reportItems
 * is still empty, for example after a page with no rows.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class ReportSuccessTask implements Runnable {
    final RechargeReportActivity activity;

    ReportSuccessTask(RechargeReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.reportAdapter.notifyDataSetChanged();
        this.activity.noDataView.setVisibility(this.activity.reportItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
