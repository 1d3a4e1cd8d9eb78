// Stand-in for Firebase Realtime Database: serves a JSON tree from a local file. Not the real library.
// The tree is the JSON file named by the system property "firebase.database.file", read each time a
// listener is added. No property or no such file: an empty tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DatabaseReference {
    static final String FILE_PROPERTY = "firebase.database.file";
    // Listeners added and not yet removed: only they get what was posted for them.
    private static final Set<ValueEventListener> LISTENING = Collections.synchronizedSet(new HashSet<>());

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /** A path below this one; '/'-separated segments are allowed, empty segments are skipped. */
    public DatabaseReference child(String pathString) {
        // Segments are not checked here; the real child throws DatabaseException for a path
        // containing '.', '#', '$', '[' or ']'.
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** No-op here: there is no cache to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Reads the file now and delivers one snapshot (or one error) later on the main thread, unless the listener is removed first. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        LISTENING.add(listener);
        Object root;
        try {
            root = readTree();
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError("Cannot read " + System.getProperty(FILE_PROPERTY) + ": " + e.getMessage(), e);
            handler.post(() -> {
                if (LISTENING.contains(listener)) listener.onCancelled(error);
            });
            return listener;
        }
        Object value = root;
        for (String segment : path) {
            value = (value instanceof Map) ? ((Map<?, ?>) value).get(segment) : null;
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, value);
        // Only this one snapshot is ever sent; the real listener also hears every later change
        // until it is removed.
        handler.post(() -> {
            if (LISTENING.contains(listener)) listener.onDataChange(snapshot);
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENING.remove(listener);
    }

    private static Object readTree() throws Exception {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONTokener tokener = new JSONTokener(text);
        Object json = tokener.nextValue();
        if (tokener.nextClean() != 0) {
            throw new org.json.JSONException("Unexpected content after the JSON value");
        }
        return convert(json);
    }

    /** JSON to the values Firebase hands out: Boolean, Long, Double, String, Map, List or null. */
    static Object convert(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = convert(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        if (json instanceof Number) {
            Number number = (Number) json;
            double d = number.doubleValue();
            if (json instanceof Integer || json instanceof Long || json instanceof Short || json instanceof Byte) {
                return number.longValue();
            }
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.2e18) {
                return (long) d;
            }
            return d;
        }
        return json; // Boolean or String
    }
}
