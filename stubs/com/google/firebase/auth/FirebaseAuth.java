// Stand-in for Firebase Auth (FirebaseAuth with PhoneAuthProvider's phone verification), in process,
// no network: verifying a number issues a random 6-digit code for it (the "SMS", which tests read
// through lastCodeFor) and a verification id; signing in succeeds only with that id and code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.g;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAuth {
    public interface VerificationCallbacks {
        void onCodeSent(String verificationId);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, String> verifications = new HashMap<String, String>();
    private static final Map<String, String> uids = new HashMap<String, String>();

    /**
     * Kept only in memory, so a new process starts signed out, unlike Firebase Auth, which keeps
     * the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    // The code last sent to phone, or null.
    public static synchronized String lastCodeFor(String phone) {
        return codes.get(phone);
    }

    /**
     * Any string is taken as the number here, whereas Firebase Auth reports a malformed one
     * through onVerificationFailed.
     */
    public final void verifyPhoneNumber(String phone, final VerificationCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        synchronized (FirebaseAuth.class) {
            codes.put(phone, String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000)));
            verifications.put(verificationId, phone);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId);
            }
        });
    }

    public final g<AuthResult> signInWithPhoneCode(String verificationId, String code) {
        synchronized (FirebaseAuth.class) {
            String phone = verifications.get(verificationId);
            if (phone == null) {
                return new g<AuthResult>(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                        "The verification ID used to create the phone auth credential is invalid."));
            }
            if (!codes.get(phone).equals(code)) {
                return new g<AuthResult>(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
            if (!uids.containsKey(phone)) {
                uids.put(phone, UUID.randomUUID().toString().replace("-", ""));
            }
            currentUser = new FirebaseUser(uids.get(phone), phone);
            return new g<AuthResult>(new AuthResult(currentUser), null);
        }
    }

    public final FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }
}
