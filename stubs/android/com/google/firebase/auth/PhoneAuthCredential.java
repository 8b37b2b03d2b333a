// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Auth, not served by any
// registry here): a verification id with the one-time code the user typed.
package com.google.firebase.auth;

/**
 * Unlike Firebase, this does not extend AuthCredential and has no public getSmsCode.
 */
public class PhoneAuthCredential {

    private final String verificationId;
    private final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }

    String getVerificationId() {
        return verificationId;
    }

    String getCode() {
        return code;
    }
}
