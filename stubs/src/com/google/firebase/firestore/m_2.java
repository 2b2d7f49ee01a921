// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** FirebaseFirestoreException */
public class m_2 extends Exception {
    public m_2(String message) {
        super(message);
    }
}
