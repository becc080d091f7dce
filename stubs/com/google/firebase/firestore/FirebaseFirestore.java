/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here). Only the
 * members the app calls. Documents live in memory, grouped by collection path and document id;
 * when the system property "firestore.file" names a JSON file, they are read from it at every
 * getInstance() and written back after every set(). File shape:
 * {"<collection path>": {"<document id>": {"<field>": value, ...}, ...}, ...}
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    public static final String FILE_PROPERTY = "firestore.file";

    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setPrettyPrinting()
            .create();

    private static FirebaseFirestore instance;

    Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private IOException loadFailure;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        instance.load();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    private void load() {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null) {
            return;
        }
        loadFailure = null;
        collections = new LinkedHashMap<>();
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        try {
            Map<String, Map<String, Map<String, Object>>> read = GSON.fromJson(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Object>>>>() {
                    }.getType());
            if (read != null) {
                collections = read;
            }
        } catch (IOException | RuntimeException e) {
            loadFailure = new IOException("Cannot read " + fileName, e);
        }
    }

    synchronized Task<Void> save() {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName != null) {
            try {
                Files.write(new File(fileName).toPath(), GSON.toJson(collections).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(null);
    }

    IOException getLoadFailure() {
        return loadFailure;
    }
}
