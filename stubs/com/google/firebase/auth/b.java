// Stand-in for Firebase Auth's GetTokenResult (obfuscated name b): holds a user's ID token.
package com.google.firebase.auth;

public final class b {
    private final String token;

    b(String token) {
        this.token = token;
    }

    // getToken
    public final String a() {
        return token;
    }
}
