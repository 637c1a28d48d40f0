// Stand-in for Play services' Task (obfuscated name g): the outcome of an operation, either a result
// or an exception. The stand-in's operations finish before the task is handed out; listeners are
// called on the main thread, as the library does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class g<T> {
    private final T result;
    private final Exception exception;

    public g(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    // isSuccessful
    public final boolean b() {
        return exception == null;
    }

    // getResult
    public final T d() {
        // On a failed task this stub returns the null result, unlike Play services, whose
        // getResult throws RuntimeExecutionException.
        return result;
    }

    // getException
    public final Exception e() {
        return exception;
    }

    public final g<T> addOnCompleteListener(final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }
}
