// Stand-in for Firebase Auth's user (FirebaseUser): a user signed in with a phone number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.g;

import java.security.SecureRandom;
import java.math.BigInteger;

public final class FirebaseUser {
    private static final SecureRandom random = new SecureRandom();

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    // getUid
    public final String a() {
        return uid;
    }

    // getDisplayName: phone users have none
    public final String g() {
        return null;
    }

    // getEmail: phone users have none
    public final String h() {
        return null;
    }

    // getPhoneNumber
    public final String i() {
        return phoneNumber;
    }

    // A new random ID token each call.
    public final g<b> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; Firebase Auth reuses a cached token unless a refresh is forced
        // or the token is near expiry.
        return new g<b>(new b(new BigInteger(256, random).toString(36)), null);
    }
}
