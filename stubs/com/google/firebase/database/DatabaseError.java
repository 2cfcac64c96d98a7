// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

/** Stands in for Firebase's DatabaseError; the in-memory database never cancels a listener. */
public abstract class DatabaseError {

    public abstract String getMessage();
}
