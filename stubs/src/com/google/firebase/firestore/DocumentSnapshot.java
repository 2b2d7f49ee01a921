// Stand-in for Firebase Firestore (not served): a small in-memory document store, under the library's names.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.Map;

/** A document's fields as read at one time (no data when it doesn't exist). */
public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.SERVER;
    }

    /** Each field of the document into the class's field of that name. */
    public <T> T toObject(Class<T> type) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                try {
                    Field field = type.getDeclaredField(entry.getKey());
                    if (entry.getValue() == null || field.getType().isPrimitive() || field.getType().isInstance(entry.getValue())) {
                        field.setAccessible(true);
                        field.set(object, entry.getValue());
                    }
                } catch (NoSuchFieldException ignored) {
                    // A document may hold fields the class doesn't.
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
