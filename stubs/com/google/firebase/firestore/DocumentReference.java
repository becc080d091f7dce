/*
 * Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): writes one document,
 * replacing it, or with SetOptions.merge() keeping the fields that the write does not name.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String documentId;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String documentId) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.documentId = documentId;
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Map<String, Object>> collection = firestore.collections.get(collectionPath);
            if (collection == null) {
                collection = new LinkedHashMap<>();
                firestore.collections.put(collectionPath, collection);
            }
            Map<String, Object> document = collection.get(documentId);
            if (document == null || !options.merge) {
                document = new LinkedHashMap<>();
                collection.put(documentId, document);
            }
            // Merging here only replaces top-level fields: a nested map in data overwrites the
            // stored one, whereas Firestore's merge combines nested maps field by field.
            document.putAll(data);
            return firestore.save();
        }
    }
}
