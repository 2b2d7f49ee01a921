// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** Where a snapshot comes from: this store answers as the server, with nothing pending. */
public class SnapshotMetadata {
    static final SnapshotMetadata SERVER = new SnapshotMetadata();

    /** isFromCache */
    public boolean a() {
        return false;
    }

    /** hasPendingWrites */
    public boolean b() {
        return false;
    }
}
