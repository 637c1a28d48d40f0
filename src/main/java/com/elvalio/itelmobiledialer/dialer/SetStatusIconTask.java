/*
 * Runnable for FanytelInAppPurchaseNEWActivity that sets the parent RootActivity's status icon to
 * the stored drawable id, doing nothing when getParent() is null; any other parent type fails the
 * cast.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetStatusIconTask implements Runnable {
    final FanytelInAppPurchaseNEWActivity activity;
    final int drawableIcon;

    SetStatusIconTask(FanytelInAppPurchaseNEWActivity activity, int drawableIcon) {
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
