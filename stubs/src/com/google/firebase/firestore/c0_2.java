// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** SetOptions */
public class c0_2 {
    final boolean merge;

    private c0_2(boolean merge) {
        this.merge = merge;
    }

    /** merge */
    public static c0_2 c() {
        return new c0_2(true);
    }
}
