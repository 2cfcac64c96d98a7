// Stand-in for Firebase Realtime Database (not served here): see README, Stand-ins.
package com.google.firebase.database;

import com.google.firebase.Seed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stands in for Firebase Realtime Database: the data is an in-memory tree of key-ordered maps with
 * string (number, boolean) leaves, and value listeners are told of changes under their path.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Firebase's key order: 32-bit integer keys first, numerically, then the other keys as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.equals(y) ? Integer.compare(a.length(), b.length()) : Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /**
     * Lives only in this process's memory: unlike Firebase, nothing reaches a server, and load
     * replaces it all.
     */
    private static Object root;
    private static final List<Watch> watches = new ArrayList<>();
    private static final List<List<String>> denied = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        Seed.ensureLoaded();
        return INSTANCE;
    }

    /** Seed hook: replaces the whole tree and drops all value listeners and denials. */
    public static void load(Object tree) {
        root = copy(tree);
        watches.clear();
        denied.clear();
    }

    /** Test hook standing in for a security rule: listeners at or below path are cancelled. */
    public static void deny(String path) {
        denied.add(append(new ArrayList<>(), path));
    }

    /** Cancels the listener, as a denying rule does, and returns true when path is denied. */
    static boolean refused(List<String> path, ValueEventListener listener) {
        for (List<String> rule : denied) {
            if (path.size() >= rule.size() && path.subList(0, rule.size()).equals(rule)) {
                Seed.later(() -> listener.onCancelled(new DatabaseError() {
                    @Override
                    public String getMessage() {
                        return "Permission denied";
                    }
                }));
                return true;
            }
        }
        return false;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    static List<String> append(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String key : path.split("/")) if (!key.isEmpty()) result.add(key);
        return result;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    static Object get(List<String> path) {
        return copy(get(root, path));
    }

    /** Deep copy in the tree's form: key-ordered maps without empty ones; whole doubles become longs. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return ((Double) value).longValue();
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        if (!(node instanceof TreeMap)) {
            if (value == null) return node;
            node = new TreeMap<String, Object>(KEY_ORDER);
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        Object child = put(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) map.remove(path.get(depth));
        else map.put(path.get(depth), child);
        return map.isEmpty() ? null : map;
    }

    /** Applies copied values (null deletes) at their paths, then tells the listeners whose data changed. */
    static void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) root = put(root, e.getKey(), 0, e.getValue());
        for (Watch watch : watches) {
            Object now = get(watch.query.path);
            if (!Objects.equals(now, watch.last)) watch.deliver(now);
        }
    }

    static void watch(Query query, ValueEventListener listener) {
        Watch watch = new Watch(query, listener);
        watches.add(watch);
        watch.deliver(get(query.path));
    }

    private static class Watch {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Watch(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(Object value) {
            last = value;
            Seed.later(() -> listener.onDataChange(query.snapshot(value)));
        }
    }
}
