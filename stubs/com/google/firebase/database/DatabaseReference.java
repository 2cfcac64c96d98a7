// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Seed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stands in for Firebase's DatabaseReference: a path in the in-memory tree. */
public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference child(String path) {
        // There is no key check here, while Firebase's child throws on keys holding . # $ [ or ].
        return new DatabaseReference(FirebaseDatabase.append(this.path, path));
    }

    public Task<Void> setValue(Object value) {
        // Keeps objects as given, apart from maps and whole doubles; Firebase would also turn a
        // bean into a map of its properties.
        Object copy = FirebaseDatabase.copy(value);
        return Seed.task(() -> {
            FirebaseDatabase.write(Collections.singletonMap(path, copy));
            return null;
        });
    }

    /** Every key is a path from here; all are written or, on an invalid or overlapping key, none. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> copies = new LinkedHashMap<>();
        update.forEach((key, value) -> copies.put(key, FirebaseDatabase.copy(value)));
        return Seed.task(() -> {
            Map<List<String>, Object> writes = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : copies.entrySet()) {
                List<String> target = new ArrayList<>(path);
                for (String key : e.getKey().replaceFirst("^/", "").split("/", -1)) {
                    if (key.isEmpty() || key.matches(".*[.#$\\[\\]].*"))
                        throw new DatabaseException("Invalid Firebase Database path: " + e.getKey());
                    target.add(key);
                }
                for (List<String> other : writes.keySet()) {
                    if (startsWith(target, other) || startsWith(other, target))
                        throw new DatabaseException("Path " + e.getKey() + " overlaps another path in the update");
                }
                writes.put(target, e.getValue());
            }
            FirebaseDatabase.write(writes);
            return null;
        });
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }
}
