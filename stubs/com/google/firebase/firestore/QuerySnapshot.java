/*
 * Stand-in for Cloud Firestore's QuerySnapshot (see FirebaseFirestore): the documents a query found.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    /**
     * Maps each document's fields onto a new object of the given class by field name.
     */
    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            objects.add(FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(document.getData()), clazz));
        }
        return objects;
    }
}
