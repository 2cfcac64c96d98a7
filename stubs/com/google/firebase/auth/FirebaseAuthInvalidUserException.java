// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

/** Stands in for Firebase Auth's error for an unknown email, with its message. */
public class FirebaseAuthInvalidUserException extends Exception {

    /**
     * Extends plain Exception, so there is no getErrorCode as Firebase's FirebaseAuthException
     * gives.
     */
    FirebaseAuthInvalidUserException() {
        super("There is no user record corresponding to this identifier. The user may have been deleted.");
    }
}
