// Stand-in for Firebase Realtime Database: serves a JSON tree from a local file. Not the real library.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return key;
    }

    /** Boolean, Long, Double, String, Map&lt;String,Object&gt;, List or null. */
    public Object getValue() {
        return value;
    }

    /** One snapshot per key of an object, ordered by key; none for anything else. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A List gives no children here; the real snapshot yields one child per index, keyed 0, 1
        // and so on.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
