/*
 * When a(false) is called, it calls the static TransferCreditActivity.hideKeyboard(); a(true) does
 * nothing, and the stored activity is never used.
 */
package com.elvalio.itelmobiledialer.dialer;

final class TransferCreditKeyboardListener implements a.a.a.a.c {
    final TransferCreditActivity activity;

    TransferCreditKeyboardListener(TransferCreditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(boolean isOpen) {
        if (!isOpen) {
            TransferCreditActivity.hideKeyboard();
        }
    }
}
