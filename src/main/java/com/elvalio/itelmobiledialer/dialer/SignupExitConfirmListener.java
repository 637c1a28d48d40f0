/*
 * Dialog button handler for SignupMainActivity: whatever button it is attached to, a press calls
 * exitApplication and ignores both the dialog and the button index.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupExitConfirmListener implements DialogInterface.OnClickListener {
    final SignupMainActivity activity;

    SignupExitConfirmListener(SignupMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.exitApplication();
    }
}
