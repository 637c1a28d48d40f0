/*
 * Keeps SignupActivity's submit button enabled only while inputField holds at least one character,
 * rechecked after every edit.
 */
package com.elvalio.itelmobiledialer.signup;

import android.text.Editable;
import android.text.TextWatcher;

final class EnableOnTextWatcher implements TextWatcher {
    final SignupActivity activity;

    EnableOnTextWatcher(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only the length is tested, so a single space enables submit and an empty field disables
        // it.
        if (activity.inputField.getText().toString().length() > 0) {
            this.activity.submitButton.setEnabled(true);
        } else {
            this.activity.submitButton.setEnabled(false);
        }
    }
}
