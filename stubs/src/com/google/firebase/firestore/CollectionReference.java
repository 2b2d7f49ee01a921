// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** A collection: its documents, and new ones added to it. */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }

    /** A new document with its own id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference doc = document(store.newId());
        store.write(doc.path, data, false);
        return Tasks.forResult(doc);
    }

    public Query orderBy(String field) {
        return new Query(store, path, field);
    }
}
