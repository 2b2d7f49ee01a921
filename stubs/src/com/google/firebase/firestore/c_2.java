// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** CollectionReference */
public class c_2 extends y_2 {
    c_2(FirebaseFirestore store, String path) {
        super(store, path, null);
    }

    /** document */
    public g_2 x(String id) {
        return new g_2(store, path + "/" + id);
    }

    /** add: a new document with its own id */
    public Task<g_2> v(Map<String, Object> data) {
        g_2 doc = x(store.newId());
        store.write(doc.path, data, false);
        return Tasks.forResult(doc);
    }

    /** orderBy */
    public y_2 q(String field) {
        return new y_2(store, path, field);
    }
}
