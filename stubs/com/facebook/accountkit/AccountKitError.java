// Stand-in for Account Kit's AccountKitError: why a login or request failed.
package com.facebook.accountkit;

public final class AccountKitError {
    private final AccountKitException exception;

    public AccountKitError(String message) {
        exception = new AccountKitException(message);
    }

    // getException
    public final AccountKitException b() {
        return exception;
    }
}
