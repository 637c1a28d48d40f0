/*
 * Shows the stored text through the parent RootActivity's showStatus when run; a null getParent()
 * skips it, and a parent that is not a RootActivity throws ClassCastException.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetOptionStatusTextTask implements Runnable {
    final RechargeOptionMoreActivity activity;
    final String statusText;

    SetOptionStatusTextTask(RechargeOptionMoreActivity activity, String statusText) {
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
