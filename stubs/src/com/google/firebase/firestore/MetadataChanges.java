// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

/** Whether a listener hears of metadata-only changes. */
public enum MetadataChanges {
    INCLUDE
}
