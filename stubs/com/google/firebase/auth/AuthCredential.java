// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

/** Stands in for Firebase Auth's AuthCredential: an email and password pair. */
public class AuthCredential {

    /**
     * Firebase's AuthCredential offers getProvider; this stub has only these package-private
     * fields.
     */
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
