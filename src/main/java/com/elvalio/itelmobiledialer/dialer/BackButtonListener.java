/*
 * Forwards a click to the login screen's onBack, passing the clicked view along.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    BackButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBack(view);
    }
}
