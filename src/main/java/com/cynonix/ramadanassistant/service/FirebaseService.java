/*
 * Handles Firebase Cloud Messaging for the app. Incoming data messages can record whether a store
 * update is available and show a notification that opens MainActivity. A refreshed registration
 * token is merged into the user's Firestore document. Messages are routed by their
 * notificationType value; a message without that key or with any other type is dropped.
 */
package com.cynonix.ramadanassistant.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.cynonix.ramadanassistant.MainActivity;
import com.cynonix.ramadanassistant.helper.NotificationHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, remoteMessage.getData().toString());
        try {
            // Only data payloads are handled; a message with no data entries is just logged.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                Map<String, String> data = remoteMessage.getData();
                if (data.containsKey("notificationType")) {
                    String type = data.get("notificationType");
                    // Needed because a switch on a null String throws, and containsKey alone does
                    // not rule out a key mapped to null.
                    if (type == null) {
                        return;
                    }
                    switch (type) {
                        case "settings":
                            // Any updateAvailable value other than "yes" records false.
                            if (data.get("updateAvailable").contentEquals("yes")) {
                                UserPreferences.getInstance().
                                        setPlayStoreUpdateAvailable(this, true);
                            } else {
                                UserPreferences.getInstance().
                                        setPlayStoreUpdateAvailable(this, false);
                            }
                            // falls through to show the notification
                        case "showNotification":
                            // Reached by both settings and showNotification, since settings has no
                            // break.
                            String title = data.get("title");
                            String body = data.get("body");

                            // For showNotification the flag changes only when the message carries
                            // updateAvailable; for settings this repeats the check above with the
                            // same outcome.
                            if (data.containsKey("updateAvailable")) {
                                if (data.get("updateAvailable").contentEquals("yes")) {
                                    UserPreferences.getInstance().
                                            setPlayStoreUpdateAvailable(this, true);
                                } else {
                                    UserPreferences.getInstance().
                                            setPlayStoreUpdateAvailable(this, false);
                                }
                            }

                            //Open app
                            Intent openApp = new Intent(this, MainActivity.class);
                            openApp.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            // Request code 1 with FLAG_UPDATE_CURRENT makes every notification
                            // from here share one PendingIntent, updated in place.
                            PendingIntent onOpen = PendingIntent.getActivity(this, 1, openApp, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationHelper.notify(this,
                                    NotificationHelper.createRandomNotificationID(),
                                    title,
                                    body,
                                    false,
                                    null,
                                    onOpen);
                            break;
                        default:
                            return;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception while handling the message is logged here, so it does not leave
            // onMessageReceived.
            Log.e(TAG, "Message handling failed", ex);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        updateUserToCloudDb(s);
    }

    /**
     * Writes only deviceToken with SetOptions.merge, so the user's other fields are kept and the
     * document is created if it does not exist yet; its id comes from the stored user id.
     */
    void updateUserToCloudDb(String fcmToken) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> data = new HashMap<>();
        data.put("deviceToken", fcmToken);

        db.collection("user")
                .document(UserPreferences.getInstance().getUserId(this))
                .set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Document upsert success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "Document upsert failed: " + e.getMessage());
            }
        });
    }
}
