/*
 * Same as ClearAndDismissDialogListener except that it dismisses managed dialog 5, clearing
 * dialogInput first.
 */
package com.elvalio.itelmobiledialer.signup;

import android.content.DialogInterface;

final class ClearAndDismissListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ClearAndDismissListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogInput.setText("");
        this.activity.dismissDialog(5);
    }
}
