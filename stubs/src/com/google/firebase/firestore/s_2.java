// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

/** ListenerRegistration */
public class s_2 {
    private final FirebaseFirestore store;
    private final Runnable watcher;

    private s_2(FirebaseFirestore store, Runnable watcher) {
        this.store = store;
        this.watcher = watcher;
    }

    static s_2 watch(FirebaseFirestore store, Runnable watcher) {
        synchronized (store) {
            store.watchers.add(watcher);
        }
        store.post(watcher);
        return new s_2(store, watcher);
    }

    public void remove() {
        synchronized (store) {
            store.watchers.remove(watcher);
        }
    }
}
