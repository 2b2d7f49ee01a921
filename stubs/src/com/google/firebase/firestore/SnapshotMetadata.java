// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

/** Where a snapshot comes from: this store answers as the server, with nothing pending. */
public class SnapshotMetadata {
    static final SnapshotMetadata SERVER = new SnapshotMetadata();

    public boolean isFromCache() {
        return false;
    }

    public boolean hasPendingWrites() {
        return false;
    }
}
