/*
 * Runnable for RechargeReportActivity that passes the stored text to the parent RootActivity's
 * showStatus; no parent means no effect, and another parent type fails the cast.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetReportStatusTextTask implements Runnable {
    final RechargeReportActivity activity;
    final String statusText;

    SetReportStatusTextTask(RechargeReportActivity activity, String statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        RootActivity parent = (RootActivity) this.activity.getParent();
        if (parent != null)
            parent.showStatus(this.statusText);
    }
}
