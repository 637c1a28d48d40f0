/*
 * Rebuilds managed dialog 4: removeDialog drops the cached instance so showDialog creates it
 * afresh instead of reusing its old state.
 */
package com.elvalio.itelmobiledialer.signup;

import android.content.DialogInterface;

final class ResendDialogListener implements DialogInterface.OnClickListener {
    final SignupActivity activity;

    ResendDialogListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(4);
        this.activity.showDialog(4);
    }
}
