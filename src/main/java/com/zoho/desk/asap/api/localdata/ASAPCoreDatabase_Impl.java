/*
 * Room database holding one table, ProfileDetails, of name/value pairs with an auto-increment id
 * and a unique index on propName. createOpenHelper builds the SQLite helper whose delegate
 * creates, drops, opens and validates that table at schema version 1. createInvalidationTracker
 * watches the same table, and getProvider lazily creates the single ProfileDetailsDao through
 * which callers reach the data.
 */
package com.zoho.desk.asap.api.localdata;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class ASAPCoreDatabase_Impl extends ASAPCoreDatabase {
  // Marked volatile so the unsynchronised null check in getProvider sees a DAO fully published by
  // another thread.
  public volatile ProfileDetailsDao _profileDetailsDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; a file stored with another version goes through
    // Room's migration path instead of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `propName` TEXT, `propValue` TEXT)");
        // The unique index allows only one row per propName, so a second row with the same name
        // violates the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ProfileDetails_propName` ON `ProfileDetails` (`propName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash equals the one passed to RoomOpenHelper below; Room compares
        // them on open to detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ac8e45058bd7ad2e3caad20c254cb4e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ProfileDetails`");
        // mCallbacks is null when no callbacks were registered, hence the guard before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before callbacks run, so
        // callbacks can already use this instance.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: id is a non-null INTEGER at primary-key position 1, both TEXT columns
        // are nullable, there are no foreign keys, and there is one unique ascending index on
        // propName.
        final HashMap<String, TableInfo.Column> _columnsProfileDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsProfileDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileDetails.put("propName", new TableInfo.Column("propName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileDetails.put("propValue", new TableInfo.Column("propValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileDetails = new HashSet<TableInfo.Index>(1);
        _indicesProfileDetails.add(new TableInfo.Index("index_ProfileDetails_propName", true, Arrays.asList("propName"), Arrays.asList("ASC")));
        final TableInfo _infoProfileDetails = new TableInfo("ProfileDetails", _columnsProfileDetails, _foreignKeysProfileDetails, _indicesProfileDetails);
        final TableInfo _existingProfileDetails = TableInfo.read(_db, "ProfileDetails");
        // Any difference from the table on disk, such as a missing index or a changed nullability,
        // fails validation with the expected and found descriptions, and Room then refuses to open
        // the database.
        if (! _infoProfileDetails.equals(_existingProfileDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileDetails(com.zoho.desk.asap.api.localdata.ASAPProfileEntity).\n"
                  + " Expected:\n" + _infoProfileDetails + "\n"
                  + " Found:\n" + _existingProfileDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7ac8e45058bd7ad2e3caad20c254cb4e", "3d4c321570bee5456409b890ed7a7868");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ProfileDetails is tracked; the shadow-table and view maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ProfileDetails");
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread throws unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ProfileDetails`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally closes it even if the DELETE throws; the checkpoint then
      // flushes the WAL, and VACUUM runs only outside a transaction because SQLite rejects it
      // inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ProfileDetailsDao is registered with an empty list, so it needs no type converters.
    _typeConvertersMap.put(ProfileDetailsDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so Room receives an empty list.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public ProfileDetailsDao getProvider() {
    // Double-checked locking: once the DAO exists this path skips the lock, and the repeated null
    // check inside the lock makes sure two racing threads create only one ProfileDetailsDaoImpl.
    if (_profileDetailsDao != null) {
      return _profileDetailsDao;
    } else {
      synchronized(this) {
        if(_profileDetailsDao == null) {
          _profileDetailsDao = new ProfileDetailsDaoImpl(this);
        }
        return _profileDetailsDao;
      }
    }
  }
}
