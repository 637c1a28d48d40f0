// Stand-in for Account Kit's AccountKitException: the exception behind an AccountKitError.
package com.facebook.accountkit;

public final class AccountKitException extends RuntimeException {
    public AccountKitException(String message) {
        super(message);
    }
}
