/*
 * Dialog button handler that only empties SignupActivity's shared dialogInput and leaves dismissal
 * to the dialog itself.
 */
package com.elvalio.itelmobiledialer.signup;

import android.content.DialogInterface;

final class ClearFieldListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ClearFieldListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogInput.setText("");
    }
}
