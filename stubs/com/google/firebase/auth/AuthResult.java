// Stand-in for Firebase Auth (a sign-in service, not served here): see README, Stand-ins.
package com.google.firebase.auth;

/** Stands in for Firebase Auth's AuthResult (the app reads nothing from it). */
public interface AuthResult {
}
