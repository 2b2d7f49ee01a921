// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store: documents by path ("chats/42/messages/x"), each a map of fields, kept in this
 * process. Snapshot listeners hear of every write, on the main thread.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Runnable> watchers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextId;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Drops every document (tests start from an empty store). */
    public synchronized void clear() {
        documents.clear();
    }

    synchronized String newId() {
        return "doc" + (++nextId);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> doc = merge && documents.containsKey(path) ? documents.get(path) : new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : data.entrySet()) {
            doc.put(field.getKey(), field.getValue() instanceof FieldValue ? new Date() : field.getValue());
        }
        documents.put(path, doc);
        for (Runnable watcher : new ArrayList<>(watchers)) main.post(watcher);
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }
}
