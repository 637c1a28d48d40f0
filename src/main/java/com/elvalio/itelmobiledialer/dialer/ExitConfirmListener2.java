package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ExitConfirmListener2 implements DialogInterface.OnClickListener {
    final SignupMainActivity activity;

    ExitConfirmListener2(SignupMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.exitApplication();
    }
}
