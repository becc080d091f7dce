/*
 * Connects AppDatabase to SQLite for schema version 4. It creates the ramadan_time table and
 * Room's bookkeeping table, and on each open it checks that the live table matches the expected
 * columns. Create, open and destructive-migration events are forwarded to the callbacks registered
 * on the builder. It also ties the invalidation tracker to ramadan_time, wipes all rows on
 * request, and lazily creates one DAO instance that every caller shares.
 */
package com.cynonix.ramadanassistant.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cynonix.ramadanassistant.database.dao.RamadanTimeDao;
import com.cynonix.ramadanassistant.database.dao.RamadanTimeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unsynchronized fast-path read in ramadanTimeDao sees a fully built DAO
  // published by another thread.
  private volatile RamadanTimeDao _ramadanTimeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column list must stay identical to the TableInfo built in onValidateSchema,
        // otherwise every open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ramadan_time` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `country` TEXT NOT NULL, `city` TEXT NOT NULL, `sehar_time` TEXT NOT NULL, `iftar_time` TEXT NOT NULL, `gregorian_date` TEXT NOT NULL, `fast_number` INTEGER NOT NULL, `alarm_set` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema hash that Room reads back on each open; it must equal the first hash
        // string passed to RoomOpenHelper below, or opening the database fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '65944a8e9130e9b2eb2fef01e655ab07')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped before the callbacks run, so AppDatabase's onDestructiveMigration
        // recreates it straight after this line.
        _db.execSQL("DROP TABLE IF EXISTS `ramadan_time`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialized before any builder callback
        // runs, so a callback's onOpen already sees a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This schema has no FTS tables, so no triggers are found to drop here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of ramadan_time: all nine columns are NOT NULL, id is primary-key
        // position 1, only alarm_set has a default ("0"), and there are no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsRamadanTime = new HashMap<String, TableInfo.Column>(9);
        _columnsRamadanTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("sehar_time", new TableInfo.Column("sehar_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("iftar_time", new TableInfo.Column("iftar_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("gregorian_date", new TableInfo.Column("gregorian_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("fast_number", new TableInfo.Column("fast_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRamadanTime.put("alarm_set", new TableInfo.Column("alarm_set", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRamadanTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRamadanTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRamadanTime = new TableInfo("ramadan_time", _columnsRamadanTime, _foreignKeysRamadanTime, _indicesRamadanTime);
        final TableInfo _existingRamadanTime = TableInfo.read(_db, "ramadan_time");
        // Any difference from the expected shape fails validation, and the message carries both
        // descriptions; Room raises it as an error.
        if (! _infoRamadanTime.equals(_existingRamadanTime)) {
          return new RoomOpenHelper.ValidationResult(false, "ramadan_time(com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity).\n"
                  + " Expected:\n" + _infoRamadanTime + "\n"
                  + " Found:\n" + _existingRamadanTime);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "65944a8e9130e9b2eb2fef01e655ab07", "b303c346fc920d3d1f46105814bb2186");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ramadan_time is observed, so writes to it notify any registered observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ramadan_time");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete is committed as one transaction; endTransaction in finally rolls it back if
      // execSQL throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ramadan_time`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint followed by VACUUM reclaims the freed pages. VACUUM is skipped while
      // an outer transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RamadanTimeDao ramadanTimeDao() {
    // Double-checked locking: the first read skips the lock once the DAO exists, and the second
    // check inside synchronized stops two threads from each creating one.
    if (_ramadanTimeDao != null) {
      return _ramadanTimeDao;
    } else {
      synchronized(this) {
        if(_ramadanTimeDao == null) {
          _ramadanTimeDao = new RamadanTimeDao_Impl(this);
        }
        return _ramadanTimeDao;
      }
    }
  }
}
