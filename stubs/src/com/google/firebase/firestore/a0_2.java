// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

import java.util.List;

/** QuerySnapshot */
public class a0_2 {
    private final List<h_2> documents;
    private final List<d_2> changes;

    a0_2(List<h_2> documents, List<d_2> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    /** getDocuments */
    public List<h_2> f() {
        return documents;
    }

    /** getMetadata */
    public SnapshotMetadata g() {
        return SnapshotMetadata.SERVER;
    }

    /** getDocumentChanges */
    public List<d_2> d() {
        return changes;
    }
}
