/*
 * Stand-in for Cloud Firestore's Query (see FirebaseFirestore): the documents of one collection,
 * optionally ordered by one field. Documents without that field are left out, as Firestore does.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    /**
     * A second orderBy here replaces the first, unlike Firestore, which adds it as a further sort
     * key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction);
    }

    public Task<QuerySnapshot> get() {
        if (firestore.getLoadFailure() != null) {
            return Tasks.forException(firestore.getLoadFailure());
        }
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        Map<String, Map<String, Object>> collection = firestore.collections.get(path);
        if (collection != null) {
            for (Map<String, Object> document : collection.values()) {
                if (orderField == null || document.containsKey(orderField)) {
                    documents.add(new QueryDocumentSnapshot(document));
                }
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> byField = new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Object x = a.get(orderField);
                    Object y = b.get(orderField);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    // Mixed types are compared by their string forms here, unlike Firestore, which
                    // orders values by type first.
                    return String.valueOf(x).compareTo(String.valueOf(y));
                }
            };
            Collections.sort(documents, direction == Direction.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
