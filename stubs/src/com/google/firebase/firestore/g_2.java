// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** DocumentReference */
public class g_2 {
    final FirebaseFirestore store;
    final String path;

    g_2(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** collection under this document */
    public c_2 f(String collection) {
        return new c_2(store, path + "/" + collection);
    }

    /** set, merging into the fields already there with c0_2.c() */
    public Task<Void> n(Map<String, Object> data, c0_2 options) {
        store.write(path, data, options.merge);
        return Tasks.forResult(null);
    }

    /** addSnapshotListener: the document now, then after each write to it. */
    public s_2 b(t_2 metadataChanges, EventListener<h_2> listener) {
        Object[] last = {null};
        Runnable watcher = () -> {
            Map<String, Object> data;
            synchronized (store) {
                Map<String, Object> doc = store.documents.get(path);
                data = doc == null ? null : new HashMap<>(doc);
            }
            if (last[0] != null && last[0].equals(data == null ? "" : data)) return;
            last[0] = data == null ? "" : data;
            listener.onEvent(new h_2(path, data), null);
        };
        return s_2.watch(store, watcher);
    }
}
