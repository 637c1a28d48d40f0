/*
 * Completion listener for an AuthResult task. When task.b() is true, it dismisses the progress
 * indicator, logs fields of the FirebaseUser from task.d().a() and calls the activity's
 * requestIdToken. Otherwise it logs task.e(), adding detail for
 * FirebaseAuthInvalidCredentialsException, then dismisses progress and shows two toasts.
 */
package com.elvalio.itelmobiledialer.signup;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;

final class SignInResultListener implements com.google.android.gms.tasks.c<AuthResult> {
    final SignupActivity activity;

    SignInResultListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(@NonNull com.google.android.gms.tasks.g<AuthResult> task) {
        if (task.b()) {
            // Sign in success
            Log.d("SignupActivity", "signInWithCredential:success");

            // Progress is dismissed on both branches, so the indicator never stays up once the
            // task completes.
            this.activity.dismissProgress();

            FirebaseUser user = task.d().a();
            Log.d("SignupActivity", "onComplete: " + user.g());
            Log.d("SignupActivity", "onComplete: " + user.h());
            Log.d("SignupActivity", "onComplete: " + user.i());
            Log.d("SignupActivity", "onComplete: uid " + user.a());

            this.activity.requestIdToken();
        } else {
            // Sign in failed
            Log.w("SignupActivity", "signInWithCredential:failure", task.e());

            // getErrorCode exists only on this exception type, hence the cast after the instanceof
            // check.
            if (task.e() instanceof FirebaseAuthInvalidCredentialsException) {
                Log.d("SignupActivity", "task.getException() " + task.e().toString());
                Log.d("SignupActivity", "task.getException().getMessage() " + task.e().getMessage().toString());
                Log.d("SignupActivity", "task.getException().getLocalizedMessage() " + task.e().getLocalizedMessage().toString());
                Log.d("SignupActivity", "task.getException().getErrorCode() " + ((FirebaseAuthInvalidCredentialsException) task.e()).getErrorCode());
            }
            // Two toasts are queued: a short generic one first, then a long one carrying the
            // exception message.
            Toast.makeText(this.activity.getApplicationContext(), "signInWithCredential:failure.", Toast.LENGTH_SHORT).show();
            this.activity.dismissProgress();
            Toast.makeText(this.activity.getApplicationContext(), "TaskException: " + task.e().getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
