// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

/** Stands in for Firebase's DatabaseException. */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
