// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth, not served by any
// registry here). verifyPhoneNumber "sends" a 6-digit one-time code: the code is written to the
// log and kept in memory, where getLastCodeSentTo (a stand-in-only accessor for the person or a
// test) reads it; then onCodeSent runs on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> codesByVerificationId = new ConcurrentHashMap<>();
    private static final Map<String, String> lastCodesByPhoneNumber = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The timeout, unit and activity are ignored, and only onCodeSent ever runs; Firebase can also
     * call onVerificationCompleted on instant or auto-retrieved verification, and
     * onVerificationFailed on errors such as a malformed number.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codesByVerificationId.put(verificationId, code);
        lastCodesByPhoneNumber.put(phoneNumber, code);
        Log.i(TAG, "One-time code " + code + " sent to " + phoneNumber);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * Stand-in only: the last one-time code "sent" to this phone number, or null.
     */
    public static String getLastCodeSentTo(String phoneNumber) {
        return lastCodesByPhoneNumber.get(phoneNumber);
    }

    static String getCodeSentFor(String verificationId) {
        return verificationId == null ? null : codesByVerificationId.get(verificationId);
    }

    public static abstract class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        /**
         * Abstract here, unlike Firebase, where onCodeSent has an empty default body.
         */
        public abstract void onCodeSent(String verificationId, ForceResendingToken forceResendingToken);
    }

    public static class ForceResendingToken {
    }
}
