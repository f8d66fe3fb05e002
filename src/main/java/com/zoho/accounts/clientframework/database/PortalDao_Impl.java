/*
 * Stores and reads PortalUser rows (portalId, clientId, clientSecret) in the APPUSER table of a
 * Room database. The constructor builds one insert adapter, one update adapter and one shared
 * delete statement, all on the same RoomDatabase. Each write method runs its single statement
 * inside a database transaction. Each read acquires a pooled query, walks a cursor into new
 * PortalUser objects and releases both in a finally block. All methods block the caller.
 */
package com.zoho.accounts.clientframework.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PortalDao_Impl implements PortalDao {
  /**
   * Shared by the adapters and statements built in the constructor; every transaction in this
   * class begins and ends on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PortalUser> __insertionAdapterOfPortalUser;

  private final EntityDeletionOrUpdateAdapter<PortalUser> __updateAdapterOfPortalUser;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PortalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE removes any existing row that conflicts on a unique or primary key before
    // inserting, so inserting the same key twice overwrites the row instead of failing. Fields are
    // bound by 1-based placeholder position, and null fields are stored as SQL NULL.
    this.__insertionAdapterOfPortalUser = new EntityInsertionAdapter<PortalUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `APPUSER` (`portalId`,`clientId`,`clientSecret`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PortalUser value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.clientId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientId);
        }
        if (value.clientSecret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clientSecret);
        }
      }
    };
    // The SET list rewrites all three columns, and placeholder 4 is bound again from portalId, so
    // the row is located by the object's current portalId. An object whose portalId was changed
    // therefore targets the row holding the new id, not the old one. OR ABORT makes a constraint
    // violation roll back this statement and throw.
    this.__updateAdapterOfPortalUser = new EntityDeletionOrUpdateAdapter<PortalUser>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `APPUSER` SET `portalId` = ?,`clientId` = ?,`clientSecret` = ? WHERE `portalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PortalUser value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.clientId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientId);
        }
        if (value.clientSecret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clientSecret);
        }
        if (value.portalId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.portalId);
        }
      }
    };
    // Compiled once and reused across calls; each use must acquire it and then release it so later
    // calls can reuse it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM APPUSER WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PortalUser user) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPortalUser.insert(user);
      // Only reached when the insert did not throw; without this call, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PortalUser user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle matches on the bound portalId; if no row has that id, nothing changes and no error
      // is raised.
      __updateAdapterOfPortalUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String portalId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // A null id binds SQL NULL, and portalId = NULL is never true in SQL, so nothing is deleted.
    if (portalId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, portalId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs on both success and failure, after the transaction ends, so the shared statement is
      // free to be acquired again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<PortalUser> getAll() {
    final String _sql = "SELECT * FROM APPUSER";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor as returned rather than copying it into memory; null means the query
    // has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfClientSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSecret");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<PortalUser> _result = new ArrayList<PortalUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PortalUser _item;
        _item = new PortalUser();
        _item.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _item.clientId = _cursor.getString(_cursorIndexOfClientId);
        _item.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same query and mapping as get: builds a user from the first row whose portalId
   * matches, or returns null when none matches, including when portalId is null.
   */
  @Override
  public PortalUser getSSOUser(final String portalId) {
    final String _sql = "SELECT * FROM APPUSER WHERE portalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (portalId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, portalId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfClientSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSecret");
      final PortalUser _result;
      // Only the first row is read; any further rows with the same portalId are ignored.
      if(_cursor.moveToFirst()) {
        _result = new PortalUser();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.clientId = _cursor.getString(_cursorIndexOfClientId);
        _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first APPUSER row matching portalId as a new PortalUser, or null if there is none;
   * text columns stored as NULL come back as null fields.
   */
  @Override
  public PortalUser get(final String portalId) {
    final String _sql = "SELECT * FROM APPUSER WHERE portalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (portalId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, portalId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfClientSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSecret");
      final PortalUser _result;
      if(_cursor.moveToFirst()) {
        _result = new PortalUser();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.clientId = _cursor.getString(_cursorIndexOfClientId);
        _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
