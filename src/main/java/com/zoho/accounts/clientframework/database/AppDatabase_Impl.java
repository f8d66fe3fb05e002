/*
 * Room database implementation for the APPUSER and IAMOAuthTokens tables. createOpenHelper builds
 * the open callback, which creates the schema on a fresh file and drops it on destructive
 * migration. The same callback switches foreign keys on at every open and checks that the stored
 * schema matches the expected one. DAOs are created lazily, one of each per database.
 * clearAllTables empties both tables, child first, in one transaction, because
 * IAMOAuthTokens.portalId references APPUSER.portalId.
 */
package com.zoho.accounts.clientframework.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked first check in portalDao sees a fully built DAO published by another
   * thread.
   */
  private volatile PortalDao _portalDao;

  private volatile TokenDao _tokenDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is compared with the file's stored version. With the destructive fallback set in
    // DBHelper, a mismatch goes to dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`portalId` TEXT NOT NULL, `clientId` TEXT, `clientSecret` TEXT, PRIMARY KEY(`portalId`))");
        // One token row per portal. portalId is both the primary key and a foreign key with NO
        // ACTION rules, so while foreign keys are on, an APPUSER row cannot be deleted while its
        // token row remains.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`portalId` TEXT NOT NULL, `token` TEXT, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, `enhancedVersion` INTEGER NOT NULL, `tokenType` TEXT, PRIMARY KEY(`portalId`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper reads this identity hash back on later opens and compares it with the
        // hash passed at the end of this constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2ea2602e91136f731812488d9ef105f2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `APPUSER`");
        _db.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`");
        // Registered callbacks learn of the destructive migration only after both tables are gone.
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
        // Stored first, so the invalidation tracker and the callbacks below work on this open
        // connection.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off for each new connection, so it is switched on
        // at every open.
        _db.execSQL("PRAGMA foreign_keys = ON");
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
        // Column arguments are name, SQL type, not-null flag, position in the primary key (1 for
        // the single key column, 0 otherwise) and default value.
        final HashMap<String, TableInfo.Column> _columnsAPPUSER = new HashMap<String, TableInfo.Column>(3);
        _columnsAPPUSER.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPUSER.put("clientId", new TableInfo.Column("clientId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPUSER.put("clientSecret", new TableInfo.Column("clientSecret", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPPUSER = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPPUSER = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPUSER = new TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER, _indicesAPPUSER);
        final TableInfo _existingAPPUSER = TableInfo.read(_db, "APPUSER");
        // A mismatch returns a failed result naming the entity class and both schemas, and
        // RoomOpenHelper then refuses to open the database.
        if (! _infoAPPUSER.equals(_existingAPPUSER)) {
          return new RoomOpenHelper.ValidationResult(false, "APPUSER(com.zoho.accounts.clientframework.database.PortalUser).\n"
                  + " Expected:\n" + _infoAPPUSER + "\n"
                  + " Found:\n" + _existingAPPUSER);
        }
        final HashMap<String, TableInfo.Column> _columnsIAMOAuthTokens = new HashMap<String, TableInfo.Column>(7);
        _columnsIAMOAuthTokens.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAMOAuthTokens.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAMOAuthTokens.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAMOAuthTokens.put("scopes", new TableInfo.Column("scopes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // expiry and enhancedVersion are not-null, matching their INTEGER NOT NULL columns in
        // createAllTables.
        _columnsIAMOAuthTokens.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAMOAuthTokens.put("enhancedVersion", new TableInfo.Column("enhancedVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAMOAuthTokens.put("tokenType", new TableInfo.Column("tokenType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIAMOAuthTokens = new HashSet<TableInfo.ForeignKey>(1);
        // Must equal the FOREIGN KEY clause in createAllTables, including both NO ACTION rules.
        _foreignKeysIAMOAuthTokens.add(new TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION", Arrays.asList("portalId"), Arrays.asList("portalId")));
        final HashSet<TableInfo.Index> _indicesIAMOAuthTokens = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIAMOAuthTokens = new TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens, _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens);
        final TableInfo _existingIAMOAuthTokens = TableInfo.read(_db, "IAMOAuthTokens");
        if (! _infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
          return new RoomOpenHelper.ValidationResult(false, "IAMOAuthTokens(com.zoho.accounts.clientframework.database.TokenTable).\n"
                  + " Expected:\n" + _infoIAMOAuthTokens + "\n"
                  + " Found:\n" + _existingIAMOAuthTokens);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2ea2602e91136f731812488d9ef105f2", "04ea423a2c64229a255ec3f3ccbf681b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so observers are told about changes to these two tables
    // only.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "APPUSER","IAMOAuthTokens");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Newer releases defer the checks to commit instead, so deleting parent rows partway
        // through does not fail.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Tokens are deleted before users, child table first.
      _db.execSQL("DELETE FROM `IAMOAuthTokens`");
      _db.execSQL("DELETE FROM `APPUSER`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; otherwise the deletes
      // roll back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint moves the deletions out of the write-ahead log. VACUUM then shrinks the
      // file, and it runs only outside a transaction because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PortalDao portalDao() {
    // Fast path without locking; the second check under the lock ensures only one DAO is ever
    // built.
    if (_portalDao != null) {
      return _portalDao;
    } else {
      synchronized(this) {
        if(_portalDao == null) {
          _portalDao = new PortalDao_Impl(this);
        }
        return _portalDao;
      }
    }
  }

  @Override
  public TokenDao tokenDao() {
    if (_tokenDao != null) {
      return _tokenDao;
    } else {
      synchronized(this) {
        if(_tokenDao == null) {
          _tokenDao = new TokenDao_Impl(this);
        }
        return _tokenDao;
      }
    }
  }
}
