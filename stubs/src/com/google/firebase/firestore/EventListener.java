// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
