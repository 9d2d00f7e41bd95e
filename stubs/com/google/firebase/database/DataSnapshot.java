// Stand-in for the Firebase realtime database client (see FirebaseDatabase): an immutable copy of
// one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    /**
     * The database's key order: keys that are 32-bit integers first, by value, then the others as
     * strings.
     */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            Integer x = asInteger(first), y = asInteger(second);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return first.compareTo(second);
        }
    };

    final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    /** The snapshot at a slash-separated path below this one; its value is null where none is stored. */
    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                snapshot = new DataSnapshot(part, snapshot.children().get(part));
            }
        }
        return snapshot;
    }

    /** The stored value of a leaf: a String, Long, Double or Boolean, or null. */
    public Object getValue() {
        return node instanceof Integer ? Long.valueOf((Integer) node) : node;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(getValue());
    }

    /** The children, in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Object> child : children().entrySet()) {
            snapshots.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return snapshots;
    }

    /** Arrays count as objects keyed by index, as the database stores them; null entries are absent. */
    private TreeMap<String, Object> children() {
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                if (!object.isNull(name)) {
                    children.put(name, object.opt(name));
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.put(String.valueOf(i), array.opt(i));
                }
            }
        }
        return children;
    }

    private static Integer asInteger(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
