// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

/** A snapshot listener, removed with remove(). */
public class ListenerRegistration {
    private final FirebaseFirestore store;
    private final Runnable watcher;

    private ListenerRegistration(FirebaseFirestore store, Runnable watcher) {
        this.store = store;
        this.watcher = watcher;
    }

    static ListenerRegistration watch(FirebaseFirestore store, Runnable watcher) {
        synchronized (store) {
            store.watchers.add(watcher);
        }
        store.post(watcher);
        return new ListenerRegistration(store, watcher);
    }

    public void remove() {
        synchronized (store) {
            store.watchers.remove(watcher);
        }
    }
}
