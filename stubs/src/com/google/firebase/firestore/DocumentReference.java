// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** One document by its path: written with set, watched with a snapshot listener. */
public class DocumentReference {
    final FirebaseFirestore store;
    final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** A collection under this document. */
    public CollectionReference collection(String collection) {
        return new CollectionReference(store, path + "/" + collection);
    }

    /** Writes the fields, merging them into those already there with SetOptions.merge(). */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        store.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** Hears the document now, then after each write to it. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        Object[] last = {null};
        Runnable watcher = () -> {
            Map<String, Object> data;
            synchronized (store) {
                Map<String, Object> doc = store.documents.get(path);
                data = doc == null ? null : new HashMap<>(doc);
            }
            if (last[0] != null && last[0].equals(data == null ? "" : data)) return;
            last[0] = data == null ? "" : data;
            listener.onEvent(new DocumentSnapshot(path, data), null);
        };
        return ListenerRegistration.watch(store, watcher);
    }
}
