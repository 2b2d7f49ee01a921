// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the names the app uses.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Query: the documents right under a collection, in the order of one field when given. */
public class y_2 {
    final FirebaseFirestore store;
    final String path;
    private final String orderBy;

    y_2(FirebaseFirestore store, String path, String orderBy) {
        this.store = store;
        this.path = path;
        this.orderBy = orderBy;
    }

    List<h_2> documents() {
        List<h_2> result = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, Map<String, Object>> doc : store.documents.entrySet()) {
                String key = doc.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                    result.add(new h_2(key, new HashMap<>(doc.getValue())));
                }
            }
        }
        if (orderBy != null) {
            Collections.sort(result, (a, b) -> compare(a.d().get(orderBy), b.d().get(orderBy)));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable) a).compareTo(b);
    }

    /** get */
    public Task<a0_2> h() {
        List<h_2> docs = documents();
        return Tasks.forResult(new a0_2(docs, new ArrayList<>()));
    }

    /** addSnapshotListener: first the current documents (all ADDED), then each change. */
    public s_2 d(EventListener<a0_2> listener) {
        Map<String, h_2> known = new HashMap<>();
        Runnable watcher = () -> {
            List<h_2> docs = documents();
            List<d_2> changes = new ArrayList<>();
            Map<String, h_2> now = new HashMap<>();
            for (h_2 doc : docs) {
                now.put(doc.f(), doc);
                h_2 before = known.get(doc.f());
                if (before == null) changes.add(new d_2(d_2.Type.ADDED, doc));
                else if (!before.d().equals(doc.d())) changes.add(new d_2(d_2.Type.MODIFIED, doc));
            }
            for (h_2 gone : known.values()) {
                if (!now.containsKey(gone.f())) changes.add(new d_2(d_2.Type.REMOVED, gone));
            }
            known.clear();
            known.putAll(now);
            if (!changes.isEmpty()) listener.onEvent(new a0_2(docs, changes), null);
        };
        return s_2.watch(store, watcher);
    }
}
