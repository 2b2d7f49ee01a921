// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** FieldValue: b() is the server's time, filled in when the document is written. */
public class l_2 {
    private l_2() {
    }

    public static l_2 b() {
        return new l_2();
    }
}
