/*
 * Runnable for RechargeReportActivity that sets the parent RootActivity's status icon to the
 * stored drawable id; with no parent it does nothing, and another parent type fails the cast.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetReportStatusIconTask implements Runnable {
    final RechargeReportActivity activity;
    final int drawableIcon;

    SetReportStatusIconTask(RechargeReportActivity activity, int drawableIcon) {
        this.activity = activity;
        this.drawableIcon = drawableIcon;
    }

    @Override
    public final void run() {
        RootActivity parent = (RootActivity) this.activity.getParent();
        if (parent != null)
            parent.setStatusIcon(this.drawableIcon);
    }
}
