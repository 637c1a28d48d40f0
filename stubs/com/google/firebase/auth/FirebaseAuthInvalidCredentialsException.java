// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a sign-in refused because
// the verification id or code is wrong.
package com.google.firebase.auth;

public final class FirebaseAuthInvalidCredentialsException extends Exception {
    private final String errorCode;

    FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final String getErrorCode() {
        return errorCode;
    }
}
