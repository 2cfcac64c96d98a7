// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

/** Stands in for Firebase Auth's EmailAuthProvider. */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
