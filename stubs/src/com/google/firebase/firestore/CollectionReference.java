// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** A collection: its documents, and new ones added to it. */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, null);
    }

    /** document */
    public DocumentReference x(String id) {
        return new DocumentReference(store, path + "/" + id);
    }

    /** add: a new document with its own id */
    public Task<DocumentReference> v(Map<String, Object> data) {
        DocumentReference doc = x(store.newId());
        store.write(doc.path, data, false);
        return Tasks.forResult(doc);
    }

    /** orderBy */
    public Query q(String field) {
        return new Query(store, path, field);
    }
}
