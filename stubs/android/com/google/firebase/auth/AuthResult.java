// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served by any registry
// here): the result of a successful sign-in.
package com.google.firebase.auth;

/**
 * Unlike Firebase, this declares no getUser.
 */
public interface AuthResult {
}
