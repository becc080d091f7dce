package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Each test starts from a fresh install: the app's process-wide singletons are dropped, and the
 * Firestore stand-in reads and writes a file of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected File firestoreFile;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(UserPreferences.class, "mInstance", null);
        setStatic(AppDatabase.class, "mInstance", null);
        setStatic(AppRate.class, "singleton", null);
        firestoreFile = new File(folder.getRoot(), "firestore.json");
        System.setProperty(FirebaseFirestore.FILE_PROPERTY, firestoreFile.getPath());
    }

    @After
    public void closeDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        System.clearProperty(FirebaseFirestore.FILE_PROPERTY);
    }

    /** Starts the app as its launcher does and waits until the landing screen is opened. */
    protected void launchApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
    }

    /** What the onboarding leaves behind: a location, the Hanfia fiqh and the alarm choice. */
    protected void onboard(String country, String city, boolean alarm) {
        UserPreferences preferences = UserPreferences.getInstance();
        preferences.setUserCountry(app, country);
        preferences.setUserCity(app, city);
        preferences.setUserPref(app, app.getString(R.string.fiqh_pref_key), "hanfia");
        preferences.setUserPref(app, app.getString(R.string.alarm_pref_key), alarm);
        preferences.setUserPref(app, "recreate_setting", true);
    }

    /** A stored day of timings in Karachi. */
    protected static RamadanTimeEntity fast(String fiqh, LocalDate date, String sehr, String iftar, int number) {
        RamadanTimeEntity entity = new RamadanTimeEntity();
        entity.setType(fiqh);
        entity.setCountry("pakistan");
        entity.setCity("karachi");
        entity.setSeharTime(sehr);
        entity.setIftarTime(iftar);
        entity.setDate(date.atStartOfDay());
        entity.setFastNumber(number);
        return entity;
    }

    protected void store(List<RamadanTimeEntity> fasts) throws Exception {
        offMainThread(() -> {
            AppDatabase.getAppDatabase(app).ramadanTimeDao().insert(fasts);
            return null;
        });
    }

    /** Firestore timings of a location: fasts from firstDay on, each day with the same times. */
    protected void writeTimings(String country, String city, LocalDate firstDay, int days, String sehr, String iftar)
            throws Exception {
        StringBuilder documents = new StringBuilder();
        for (int i = 0; i < days; i++) {
            String date = firstDay.plusDays(i).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            documents.append(i == 0 ? "" : ",").append(String.format(
                    "\"day%d\": {\"order\": %d, \"sehr_hanfia\": \"%s %s\", \"iftar_hanfia\": \"%s %s\", "
                            + "\"sehr_jafria\": \"%s %s\", \"iftar_jafria\": \"%s %s\"}",
                    i + 1, i + 1, date, sehr, date, iftar, date, sehr, date, iftar));
        }
        writeFirestore("{\"timings/" + country + "/" + city + "\": {" + documents + "}}");
    }

    protected void writeFirestore(String json) throws Exception {
        Files.write(firestoreFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected String readFirestore() throws Exception {
        return new String(Files.readAllBytes(firestoreFile.toPath()), StandardCharsets.UTF_8);
    }

    /** With the update flag set, the screen shows the "Alert!" dialog; its OK opens the store page. */
    protected void assertUpdateAlertOpensTheStorePage(Class<? extends Activity> screen) {
        UserPreferences.getInstance().setPlayStoreUpdateAvailable(app, true);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alert!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market://details?id=com.cynonix.ramadanassistant",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(UserPreferences.getInstance().isPlayStoreUpdateAvailable(app));
    }

    /** Room refuses the main thread: database reads of a test run on a thread of their own. */
    protected static <T> T offMainThread(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    /** Runs the main looper, where AsyncTask results and Task listeners arrive, until done. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Every asset plays for a second; the players that the app creates are collected, and a call on
     * a released player throws as on a device.
     */
    protected static List<MediaPlayer> playAudio() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        return players;
    }
}
