// Stands in for Cloud Firestore's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> data = firestore.documents(collection).get(id);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : (Map<String, Object>) FirebaseFirestore.copy(data)));
        }
    }

    /** Replaces the document with the values of the object's getters (getX/isX) that are plain data. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        try {
            // Only public getters are read here, while Firestore's own class mapper also writes
            // public fields.
            for (Method method : data.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || name.equals("getClass")
                        || method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Object value = method.invoke(data);
                // Null values, nested objects, dates and any other non-plain values are silently
                // left out, whereas Firestore's mapper stores nulls as null fields and writes
                // nested objects, dates and timestamps.
                if (isPlain(value)) {
                    fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), FirebaseFirestore.copy(value));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            return Tasks.forException(new IllegalArgumentException("Could not serialize " + data.getClass().getName(), e));
        }
        synchronized (firestore) {
            firestore.documents(collection).put(id, fields);
        }
        return Tasks.forResult(null);
    }

    private static boolean isPlain(Object value) {
        if (value instanceof List) {
            return ((List<?>) value).stream().allMatch(DocumentReference::isPlain);
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).values().stream().allMatch(DocumentReference::isPlain);
        }
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }
}
