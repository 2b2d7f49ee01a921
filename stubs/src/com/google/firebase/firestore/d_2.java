// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** DocumentChange */
public class d_2 {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final h_2 document;

    d_2(Type type, h_2 document) {
        this.type = type;
        this.document = document;
    }

    /** getType */
    public Type c() {
        return type;
    }

    /** getDocument */
    public h_2 b() {
        return document;
    }
}
