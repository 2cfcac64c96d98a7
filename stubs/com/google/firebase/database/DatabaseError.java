// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

/** Stands in for Firebase's DatabaseError, given to a listener that a denial (FirebaseDatabase.deny) cancels. */
public abstract class DatabaseError {

    /**
     * Only getMessage exists here; Firebase's DatabaseError also offers getCode and toException.
     */
    public abstract String getMessage();
}
