// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

import com.google.firebase.Seed;

import java.util.List;

/** Stands in for Firebase's Query: a path, optionally ordered by a child's value. */
public class Query {

    final List<String> path;
    private final String orderBy;

    Query(List<String> path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String key) {
        // A second call replaces the first ordering here, while Firebase throws when orderBy calls
        // are combined.
        return new Query(path, key);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        if (!FirebaseDatabase.refused(path, listener)) Seed.later(() -> listener.onDataChange(snapshot(FirebaseDatabase.get(path))));
    }

    /** Calls the listener now (later on the main thread) and again whenever the data under it changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (!FirebaseDatabase.refused(path, listener)) FirebaseDatabase.watch(this, listener);
        return listener;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderBy);
    }
}
