/*
 * Stand-in for Cloud Firestore's QueryDocumentSnapshot (see FirebaseFirestore): one document's fields.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    Map<String, Object> getData() {
        return data;
    }
}
