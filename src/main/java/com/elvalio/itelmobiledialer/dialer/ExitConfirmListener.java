/*
 * Dialog button handler that ignores which button was pressed and always exits through
 * LoginActivity.exitApplication.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    ExitConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoginActivity.exitApplication(this.activity);
    }
}
