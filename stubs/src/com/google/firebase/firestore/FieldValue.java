// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** FieldValue: b() is the server's time, filled in when the document is written. */
public class FieldValue {
    private FieldValue() {
    }

    public static FieldValue b() {
        return new FieldValue();
    }
}
