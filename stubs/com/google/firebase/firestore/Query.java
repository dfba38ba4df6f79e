// Stands in for Cloud Firestore's Query: reads a collection of the in-memory store, by document id or ordered by one field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String collection, String orderField, Direction direction) {
        this.firestore = firestore;
        this.collection = collection;
        this.orderField = orderField;
        this.direction = direction;
    }

    /** As in Firestore, a document without the field is left out of the ordered result. */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collection, field, direction);
    }

    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            for (Map<String, Object> data : firestore.documents(collection).values()) {
                if (orderField == null || data.get(orderField) != null) {
                    documents.add(new DocumentSnapshot((Map<String, Object>) FirebaseFirestore.copy(data)));
                }
            }
        }
        if (orderField != null) {
            Comparator<DocumentSnapshot> order = (a, b) -> compare(a.get(orderField), b.get(orderField));
            documents.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    /** Numbers by value, equal types by their natural order, else booleans before numbers before strings. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return Integer.compare(typeRank(a), typeRank(b));
    }

    private static int typeRank(Object value) {
        return value instanceof Boolean ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
    }
}
