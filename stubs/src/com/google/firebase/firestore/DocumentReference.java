// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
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

    /** collection under this document */
    public CollectionReference f(String collection) {
        return new CollectionReference(store, path + "/" + collection);
    }

    /** set, merging into the fields already there with SetOptions.c() */
    public Task<Void> n(Map<String, Object> data, SetOptions options) {
        store.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** addSnapshotListener: the document now, then after each write to it. */
    public ListenerRegistration b(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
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
