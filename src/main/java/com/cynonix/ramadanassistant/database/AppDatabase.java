/*
 * Builds and hands out one shared Room database holding the ramadan_time table, whose DAO is
 * reached through ramadanTimeDao(). Stored LocalDateTime values pass through AppTypeConverters. A
 * schema version change with no migration wipes the data, and a callback recreates the table right
 * after the drop.
 */
package com.cynonix.ramadanassistant.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cynonix.ramadanassistant.database.dao.RamadanTimeDao;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;

@Database(entities = RamadanTimeEntity.class, version = 4)
@TypeConverters(AppTypeConverters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract RamadanTimeDao ramadanTimeDao();

    /**
     * Built on first use and then reused until destroyInstance clears it.
     */
    static private AppDatabase mInstance;

    static public synchronized AppDatabase getAppDatabase(Context context) {
        if (mInstance == null) {
            // The application context is used so the long-lived singleton does not keep the
            // caller's context alive.
            mInstance = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "app-database")
                    .fallbackToDestructiveMigration()
                    .addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                        }

                        @Override
                        public void onDestructiveMigration(@NonNull SupportSQLiteDatabase db) {
                            super.onDestructiveMigration(db);
                            // The columns and types match the ones Room checks on open. Because of
                            // IF NOT EXISTS, Room's own create step that follows the drop finds
                            // the table already present and does nothing.
                            String query = "CREATE TABLE IF NOT EXISTS ramadan_time (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "type TEXT NOT NULL, " +
                                    "country TEXT NOT NULL, " +
                                    "city TEXT NOT NULL, " +
                                    "sehar_time TEXT NOT NULL, " +
                                    "iftar_time TEXT NOT NULL, " +
                                    "gregorian_date TEXT NOT NULL, " +
                                    "fast_number INTEGER NOT NULL, " +
                                    "alarm_set INTEGER NOT NULL DEFAULT 0)";
                            db.execSQL(query);
                        }
                    })
                    .build();
        }

        return mInstance;
    }

    /**
     * Only forgets the reference; the next getAppDatabase call builds a new database object.
     */
    public static void destroyInstance() {
        mInstance = null;
    }
}
