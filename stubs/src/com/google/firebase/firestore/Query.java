// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Query: the documents right under a collection, in the order of one field when given. */
public class Query {
    final FirebaseFirestore store;
    final String path;
    private final String orderBy;

    Query(FirebaseFirestore store, String path, String orderBy) {
        this.store = store;
        this.path = path;
        this.orderBy = orderBy;
    }

    List<DocumentSnapshot> documents() {
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, Map<String, Object>> doc : store.documents.entrySet()) {
                String key = doc.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                    result.add(new DocumentSnapshot(key, new HashMap<>(doc.getValue())));
                }
            }
        }
        if (orderBy != null) {
            Collections.sort(result, (a, b) -> compare(a.getData().get(orderBy), b.getData().get(orderBy)));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        // Documents missing the field sort first here, whereas Firestore's orderBy leaves out
        // documents without that field.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable) a).compareTo(b);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> docs = documents();
        return Tasks.forResult(new QuerySnapshot(docs, new ArrayList<>()));
    }

    /** Hears first the current documents (all ADDED), then each change. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Map<String, DocumentSnapshot> known = new HashMap<>();
        Runnable watcher = () -> {
            List<DocumentSnapshot> docs = documents();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, DocumentSnapshot> now = new HashMap<>();
            for (DocumentSnapshot doc : docs) {
                now.put(doc.getId(), doc);
                DocumentSnapshot before = known.get(doc.getId());
                if (before == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                else if (!before.getData().equals(doc.getData())) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
            }
            for (DocumentSnapshot gone : known.values()) {
                if (!now.containsKey(gone.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, gone));
            }
            known.clear();
            known.putAll(now);
            // An empty first result fires nothing here, while Firestore delivers an initial
            // snapshot even when the query matches no documents.
            if (!changes.isEmpty()) listener.onEvent(new QuerySnapshot(docs, changes), null);
        };
        return ListenerRegistration.watch(store, watcher);
    }
}
