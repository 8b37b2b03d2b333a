// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served by any registry
// here): signing in with a phone credential succeeds when its code is the one PhoneAuthProvider
// sent for that verification id, and fails with FirebaseAuthInvalidCredentialsException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The task is already complete on return, unlike Firebase, whose sign-in finishes later on a
     * network reply.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String sentCode = PhoneAuthProvider.getCodeSentFor(credential.getVerificationId());
        if (sentCode != null && sentCode.equals(credential.getCode())) {
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid."));
        }
        return source.getTask();
    }
}
