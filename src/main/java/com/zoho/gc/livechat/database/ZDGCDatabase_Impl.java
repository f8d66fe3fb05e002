/*
 * Room database implementation with a single table, zd_gc_sessions. createOpenHelper builds the
 * open callback, which creates, drops, validates and opens the version 1 schema.
 * createInvalidationTracker registers that table for change tracking, and clearAllTables empties
 * it. sessionDao hands out one lazily built DAO instance that every caller shares.
 */
package com.zoho.gc.livechat.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ZDGCDatabase_Impl extends ZDGCDatabase {
  /**
   * The field is volatile and written once under the lock, so the unlocked read in sessionDao sees
   * a fully built instance.
   */
  public volatile SessionEntityDao _sessionEntityDao;

  @Override
  public final List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @NonNull
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Version 1 is the schema version. The hash strings passed after the delegate let Room check
    // on open that the stored identity hash still matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // sessionId is the primary key, every column is NOT NULL, and isInitiated is stored as an
        // INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zd_gc_sessions` (`sessionId` TEXT NOT NULL, `isInitiated` INTEGER NOT NULL, `scopeId` TEXT NOT NULL, `appId` TEXT NOT NULL, `wmsId` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`sessionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This records the identity hash that later opens check against, so it must equal the
        // first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '574572cb509e48d76ec39a9bb801cb25')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // On a destructive migration the table and its data are dropped, and then each registered
        // callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `zd_gc_sessions`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The opened database is stored and invalidation tracking is started before the user
        // callbacks run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Drops Room's full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Builds the expected table description. Each Column gives the name, type, not-null flag
        // and primary-key position, which is 1 for sessionId and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsZdGcSessions = new HashMap<String, TableInfo.Column>(6);
        _columnsZdGcSessions.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZdGcSessions.put("isInitiated", new TableInfo.Column("isInitiated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZdGcSessions.put("scopeId", new TableInfo.Column("scopeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZdGcSessions.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZdGcSessions.put("wmsId", new TableInfo.Column("wmsId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZdGcSessions.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZdGcSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZdGcSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZdGcSessions = new TableInfo("zd_gc_sessions", _columnsZdGcSessions, _foreignKeysZdGcSessions, _indicesZdGcSessions);
        // Reads the actual table from disk. Any difference in columns, foreign keys or indices
        // fails validation with a message showing what was expected and what was found.
        final TableInfo _existingZdGcSessions = TableInfo.read(_db, "zd_gc_sessions");
        if (! _infoZdGcSessions.equals(_existingZdGcSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "zd_gc_sessions(com.zoho.gc.livechat.database.ZDGCSessionEntity).\n"
                  + " Expected:\n" + _infoZdGcSessions + "\n"
                  + " Found:\n" + _existingZdGcSessions);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "574572cb509e48d76ec39a9bb801cb25", "cadd2d89aa12e7e5cab8be5f5aef0680");
    // Wraps the callback in a helper configuration named from the builder config, and the factory
    // in that config supplies the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so only zd_gc_sessions is tracked for invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "zd_gc_sessions");
  }

  @Override
  public final void clearAllTables() {
    // Fails on the main thread unless main-thread queries are allowed, because the work below
    // touches disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction so the clear commits as one unit.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `zd_gc_sessions`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even if the delete throws, then checkpoints the
      // write-ahead log and vacuums to reclaim space. SQLite refuses VACUUM inside a transaction,
      // hence the check.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _requiredAutoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters.
    _typeConvertersMap.put(SessionDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final SessionDao sessionDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_sessionEntityDao != null) {
      return _sessionEntityDao;
    } else {
      synchronized(this) {
        if(_sessionEntityDao == null) {
          _sessionEntityDao = new SessionEntityDao(this);
        }
        return _sessionEntityDao;
      }
    }
  }
}
