package com.google.firebase.auth;

/** Stands in for Firebase Auth's EmailAuthProvider. */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
