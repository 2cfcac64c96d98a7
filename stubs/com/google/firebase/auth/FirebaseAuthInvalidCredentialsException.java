// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

/** Stands in for Firebase Auth's error for a wrong password, with its message. */
public class FirebaseAuthInvalidCredentialsException extends Exception {

    /**
     * Extends plain Exception, so there is no getErrorCode as Firebase's FirebaseAuthException
     * gives.
     */
    FirebaseAuthInvalidCredentialsException() {
        super("The password is invalid or the user does not have a password.");
    }
}
