/*
 * Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING);
    }

    /**
     * The argument is used as a single document id, unlike Firestore, where a slash-separated path
     * reaches a nested document.
     */
    public DocumentReference document(String documentId) {
        return new DocumentReference(firestore, path, documentId);
    }
}
