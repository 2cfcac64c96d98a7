// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Seed;

/** Stands in for Firebase Auth's FirebaseUser: one seeded account. */
public class FirebaseUser {

    private final String uid;
    private final String email;
    String password;
    private final boolean emailVerified;

    FirebaseUser(String uid, String email, String password, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        return Seed.task(() -> {
            // This stub only logs; Firebase would send the verification email.
            Log.i("FirebaseAuth", "would send a verification email to " + email);
            return null;
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return Seed.task(() -> {
            if (!email.equals(credential.email) || !password.equals(credential.password))
                throw new FirebaseAuthInvalidCredentialsException();
            return null;
        });
    }

    public Task<Void> updatePassword(String newPassword) {
        return Seed.task(() -> {
            // This stub always succeeds, unlike Firebase, which can refuse a weak password or a
            // sign-in that is not recent.
            password = newPassword;
            return null;
        });
    }
}
