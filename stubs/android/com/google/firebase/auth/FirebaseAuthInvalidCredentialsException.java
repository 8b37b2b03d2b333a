// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (Firebase Auth,
// not served by any registry here): a sign-in failed because the one-time code was wrong.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    /**
     * Firebase's constructor also takes an error code; this one does not.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
