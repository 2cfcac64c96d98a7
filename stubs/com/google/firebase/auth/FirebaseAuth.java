// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Seed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stands in for Firebase Auth: email/password sign-in over the seeded account list. */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        Seed.ensureLoaded();
        return INSTANCE;
    }

    /** Seed hook: replaces the accounts and signs out. */
    public static void load(List<Map<String, Object>> seedAccounts) {
        accounts.clear();
        for (Map<String, Object> a : seedAccounts) {
            accounts.put((String) a.get("email"), new FirebaseUser((String) a.get("uid"), (String) a.get("email"),
                    (String) a.get("password"), Boolean.TRUE.equals(a.get("emailVerified"))));
        }
        INSTANCE.currentUser = null;
    }

    static FirebaseUser check(String email, String password) throws Exception {
        FirebaseUser user = accounts.get(email);
        if (user == null) throw new FirebaseAuthInvalidUserException();
        if (!user.password.equals(password)) throw new FirebaseAuthInvalidCredentialsException();
        return user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Seed.task(() -> {
            currentUser = check(email, password);
            return new AuthResult() {
            };
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return Seed.task(() -> {
            if (!accounts.containsKey(email)) throw new FirebaseAuthInvalidUserException();
            // This stub only logs; Firebase would email a password-reset link.
            Log.i("FirebaseAuth", "would send a password reset email to " + email);
            return null;
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
