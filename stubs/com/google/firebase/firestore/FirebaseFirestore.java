// Stands in for Cloud Firestore's FirebaseFirestore: an in-memory document store, seeded from the JSON file that the system property "firestore.data" names ({"Collection": {"docId": {field: value}}}).
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    /**
     * Writes go only to this map, keyed by collection then document id, and are lost when the
     * process ends; Cloud Firestore keeps them on its server and in a local cache.
     */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String path = System.getProperty("firestore.data");
            if (path != null) {
                instance.load(new File(path));
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void load(File file) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject documents = root.getJSONObject(name);
                for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    documents(name).put(id, (Map<String, Object>) copy(documents.getJSONObject(id)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("firestore.data " + file + ": " + e, e);
        }
    }

    public CollectionReference collection(String collectionPath) {
        // Any string is accepted as a collection path here, while Cloud Firestore rejects a path
        // with an even number of segments, such as "users/alice".
        return new CollectionReference(this, collectionPath);
    }

    /** The documents of one collection by id; callers hold this store's lock. */
    TreeMap<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, name -> new TreeMap<>());
    }

    /** Deep copy of plain data, JSON objects and arrays becoming maps and lists. */
    static Object copy(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, copy(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(copy(((JSONArray) value).opt(i)));
            }
            return list;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }
}
