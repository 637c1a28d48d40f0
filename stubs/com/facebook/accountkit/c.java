// Stand-in for Account Kit's AccountKit entry point (obfuscated name c): fetches the account of the
// last login. The host (or a test) sets that account with setCurrentAccount when a login completes.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class c {
    private static Account currentAccount;

    public static synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    // getCurrentAccount: answers on the main thread.
    public static void a(final AccountKitCallback<Account> callback) {
        final Account account;
        synchronized (c.class) {
            account = currentAccount;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError("No account is logged in"));
                }
            }
        });
    }
}
