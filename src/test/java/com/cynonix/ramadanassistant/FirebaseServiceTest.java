/*
 * Feeds FCM data messages to FirebaseService and checks what follows. A "settings" message with
 * updateAvailable "yes" sets the Play Store update flag and posts a notification that opens
 * MainActivity. A "showNotification" message only notifies, and any other type does nothing.
 * onNewToken merges the token into the user's document in the Firestore file and keeps the fields
 * already there.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.service.FirebaseService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class FirebaseServiceTest extends AppTestCase {

    @Test
    public void settingsMessageSetsTheUpdateFlagAndNotifies() {
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        service.onMessageReceived(message(Map.of("notificationType", "settings", "updateAvailable", "yes",
                "title", "Update", "body", "A new version is out")));

        assertTrue(UserPreferences.getInstance().isPlayStoreUpdateAvailable(app));
        // After a fresh install, the first message's notification is the only one, so it is at
        // index 0.
        Notification update = notifications().get(0);
        assertEquals("Update", update.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new version is out", shadowOf(update).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(update.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without updateAvailable, "showNotification" notifies and leaves the flag as it is.
        service.onMessageReceived(message(Map.of("notificationType", "showNotification",
                "title", "Ramadan", "body", "Mubarak")));
        assertTrue(UserPreferences.getInstance().isPlayStoreUpdateAvailable(app));
        // The second notification is looked up by title rather than by index, so the test does not
        // depend on where it lands in the list.
        assertTrue(notifications().stream().anyMatch(
                notification -> "Ramadan".equals(notification.extras.getString(Notification.EXTRA_TITLE))));
    }

    @Test
    public void otherMessageTypesAreDropped() {
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        service.onMessageReceived(message(Map.of("notificationType", "promotion", "title", "Sale", "body", "Now")));
        // The fresh install in setUp means no earlier notification can make this list non-empty.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsMergedIntoTheUserDocument() throws Exception {
        // The user document is keyed by the generated id, so the id must exist before the file is
        // written.
        UserPreferences.getInstance().generateUniqueIdForUser(app);
        String id = UserPreferences.getInstance().getUserId(app);
        writeFirestore("{\"user\": {\"" + id + "\": {\"city\": \"karachi\"}}}");

        Robolectric.setupService(FirebaseService.class).onNewToken("token-42");

        String json = readFirestore();
        assertTrue(json.contains("\"deviceToken\": \"token-42\""));
        // The city is still present, so the token was merged into the document rather than written
        // over it.
        assertTrue(json.contains("\"city\": \"karachi\""));
    }

    private static RemoteMessage message(Map<String, String> data) {
        // Only the data map is set; the message has no notification payload.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
