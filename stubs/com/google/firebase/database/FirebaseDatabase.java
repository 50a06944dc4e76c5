/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served here
 * and keeps its data on Google's servers): one JSON-like tree kept in memory in this process. Values
 * are mapped to and from the app's model classes with Jackson (a Date as its milliseconds); lists are
 * kept as children "0", "1", ... and read back as lists. Listeners are called on the main looper with
 * the data as it is then, each change once.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole database as one tree of sorted maps in memory in this process, where Firebase
 * keeps it on its servers. write stores a converted value, drops empty maps and queues every
 * listener on the main looper. deliver then skips a listener whose data has not changed, and gives
 * a child listener only the children added, changed or removed.
 */
public class FirebaseDatabase {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Keys that are whole numbers come first, by value; the others by text, so push keys keep push order. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aNumber = a.matches("0|[1-9][0-9]{0,8}");
            boolean bNumber = b.matches("0|[1-9][0-9]{0,8}");
            if (aNumber && bNumber) return Long.compare(Long.parseLong(a), Long.parseLong(b));
            if (aNumber != bNumber) return aNumber ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** A copy of the value at path, or null where there is none. */
    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    /** Puts value at path (null removes it) and lets every listener see the change. */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object tree = toTree(value);
        List<String> segments = segments(path);
        if (segments.isEmpty()) {
            root = tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<String, Object>(KEY_ORDER);
        } else {
            Map<String, Object> node = root;
            for (String segment : segments.subList(0, segments.size() - 1)) {
                Object next = node.get(segment);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(segment, next);
                }
                node = (Map<String, Object>) next;
            }
            String last = segments.get(segments.size() - 1);
            if (tree == null) node.remove(last); else node.put(last, tree);
            prune(root);
        }
        for (Registration registration : registrations) {
            post(registration);
        }
    }

    synchronized String nextPushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        // Push keys here are a dash, 13 digits of milliseconds and a 9-digit counter, unlike
        // Firebase's 20-character keys of encoded time and random characters; both sort in push
        // order.
        return String.format("-%013d%09d", lastPushTime, pushCount++);
    }

    synchronized void listen(String path, Object listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        registrations.add(registration);
        post(registration);
    }

    synchronized void unlisten(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener) registrations.remove(registration);
        }
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(registration);
            }
        });
    }

    private void deliver(Registration registration) {
        Object now;
        synchronized (this) {
            if (!registrations.contains(registration)) return;
            now = read(registration.path);
            if (registration.delivered && Objects.equals(now, registration.last)) return;
            if (registration.once) registrations.remove(registration);
        }
        Object before = registration.last;
        registration.last = now;
        registration.delivered = true;
        DatabaseReference ref = new DatabaseReference(this, registration.path);
        if (registration.listener instanceof ValueEventListener) {
            ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(ref, now));
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> old = children(before);
        String previousKey = null;
        for (Map.Entry<String, Object> child : children(now).entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
            if (!old.containsKey(child.getKey())) {
                listener.onChildAdded(snapshot, previousKey);
            } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                listener.onChildChanged(snapshot, previousKey);
            }
            old.remove(child.getKey());
            previousKey = child.getKey();
        }
        for (Map.Entry<String, Object> removed : old.entrySet()) {
            listener.onChildRemoved(new DataSnapshot(ref.child(removed.getKey()), removed.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object tree) {
        return tree instanceof Map ? new TreeMap<>((Map<String, Object>) tree) : new TreeMap<String, Object>(KEY_ORDER);
    }

    /** The stored form of a value: maps of children, strings, longs, doubles and booleans; nothing empty. */
    static Object toTree(Object value) {
        // Values are converted with Jackson here, not with Firebase's own class mapper, so
        // Jackson's property rules decide which fields are kept and how they are filled.
        return normalize(MAPPER.convertValue(value, Object.class));
    }

    /** The stored form read back as a type: children "0".."n-1" become a list. */
    static <T> T fromTree(Object tree, Class<T> type) {
        return MAPPER.convertValue(plain(tree), type);
    }

    static Object plain(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<?, ?> map = (Map<?, ?>) tree;
        List<Object> list = new ArrayList<>();
        boolean isList = true;
        for (Map.Entry<?, ?> child : map.entrySet()) {
            isList &= child.getKey().equals(String.valueOf(list.size()));
            list.add(plain(child.getValue()));
        }
        // Only keys exactly "0" to "n-1" make a list in this stub, unlike Firebase, which also
        // makes one, with nulls in the gaps, when over half the indexes up to the highest key are
        // present: keys "0" and "2" stay a map here.
        if (isList) return list;
        Map<String, Object> plain = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> child : map.entrySet()) {
            plain.put((String) child.getKey(), plain(child.getValue()));
        }
        return plain;
    }

    private static Object normalize(Object value) {
        Map<String, Object> tree = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object normalized = normalize(child.getValue());
                if (normalized != null) tree.put(String.valueOf(child.getKey()), normalized);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object normalized = normalize(list.get(i));
                if (normalized != null) tree.put(String.valueOf(i), normalized);
            }
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else {
            return value;
        }
        return tree.isEmpty() ? null : tree;
    }

    private static Object copy(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> child : ((Map<?, ?>) tree).entrySet()) {
            copy.put((String) child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    private static void prune(Map<?, ?> tree) {
        for (Object key : new ArrayList<>(tree.keySet())) {
            Object child = tree.get(key);
            if (child instanceof Map) {
                prune((Map<?, ?>) child);
                if (((Map<?, ?>) child).isEmpty()) tree.remove(key);
            }
        }
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return Collections.unmodifiableList(segments);
    }

    private static class Registration {
        final String path;
        final Object listener;
        final boolean once;
        Object last;
        boolean delivered;

        Registration(String path, Object listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
