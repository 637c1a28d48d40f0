/*
 * a(false) writes an onHideKeyboard info log under the RechargeShareCreditActivity tag; a(true)
 * does nothing, and the stored activity is never touched.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

final class ShareCreditKeyboardListener implements a.a.a.a.c {
    final RechargeShareCreditActivity activity;

    ShareCreditKeyboardListener(RechargeShareCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(boolean isOpen) {
        if (!isOpen) {
            Log.i("RechargeShareCreditActivity", "onHideKeyboard");
        }
    }
}
