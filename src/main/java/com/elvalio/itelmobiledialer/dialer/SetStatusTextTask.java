/*
 * Runnable for FanytelInAppPurchaseNEWActivity that shows the stored text through the parent
 * RootActivity's showStatus; a null parent makes it a no-op, and another parent type fails the
 * cast.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetStatusTextTask implements Runnable {
    final FanytelInAppPurchaseNEWActivity activity;
    final String statusText;

    SetStatusTextTask(FanytelInAppPurchaseNEWActivity activity, String statusText) {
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
