/*
 * Completion listener for a task over com.google.firebase.auth.b, built with the activity and a
 * FirebaseUser. When task.b() is true, it takes task.d().a() as idToken and starts
 * PushRegistrationTask with that value, user.i(), user.a() and the activity passed twice.
 * Otherwise it only logs the message of task.e().
 */
package com.elvalio.itelmobiledialer.signup;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseUser;
import com.elvalio.itelmobiledialer.tasks.PushRegistrationTask;

final class FirebaseTokenListener implements com.google.android.gms.tasks.c<com.google.firebase.auth.b> {
    final SignupActivity activity;
    final FirebaseUser user;

    FirebaseTokenListener(SignupActivity activity, FirebaseUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void a(@NonNull com.google.android.gms.tasks.g<com.google.firebase.auth.b> task) {
        if (task.b()) {
            String idToken = task.d().a();
            // The token itself is not written to the log
            Log.d("SignupActivity", "onComplete: token received");
            Log.d("SignupActivity", "onComplete: uid: " + this.user.a());

            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
            // AsyncTasks on the default serial executor.
            new PushRegistrationTask(idToken, this.user.i(), this.user.a(), this.activity, this.activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            Log.d("SignupActivity", "onComplete: error " + task.e().getLocalizedMessage());
        }
    }
}
