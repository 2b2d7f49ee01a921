// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** An error a snapshot listener hears of (this store reports none). */
public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
