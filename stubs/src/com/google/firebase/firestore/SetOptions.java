// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** How set writes a document: merged into the fields already there. */
public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** merge */
    public static SetOptions c() {
        return new SetOptions(true);
    }
}
