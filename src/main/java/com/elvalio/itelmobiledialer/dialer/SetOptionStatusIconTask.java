/*
 * Sets the parent RootActivity's status icon to the stored drawable id when run; without a parent
 * nothing happens, and a parent of another type fails the cast.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetOptionStatusIconTask implements Runnable {
    final RechargeOptionMoreActivity activity;
    final int drawableIcon;

    SetOptionStatusIconTask(RechargeOptionMoreActivity activity, int drawableIcon) {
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
