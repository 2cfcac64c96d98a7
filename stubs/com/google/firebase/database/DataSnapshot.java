// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stands in for Firebase's DataSnapshot: an immutable copy of the data at a path. */
public class DataSnapshot {

    /** Firebase's order of child values: null, false, true, numbers, strings, objects. */
    private static final Comparator<Object> VALUE_ORDER = (a, b) -> {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    };

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.append(new ArrayList<>(), path);
        return new DataSnapshot(keys.get(keys.size() - 1), FirebaseDatabase.get(value, keys), null);
    }

    public <T> T getValue(Class<T> type) {
        // This stub only casts: where Firebase would map a stored object onto a bean class, any
        // map or mismatched type throws here instead.
        if (value == null || !(value instanceof Map) && type.isInstance(value)) return type.cast(value);
        throw new DatabaseException("Failed to convert value of type "
                + (value instanceof Map ? "java.util.HashMap" : value.getClass().getName()) + " to " + type.getSimpleName());
    }

    /** In key order or, after orderByChild, by that child's value (ties in key order). */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        }
        if (orderBy != null) children.sort(Comparator.comparing(c -> c.child(orderBy).value, VALUE_ORDER));
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
