/*
 * Persists OAuth token rows in the IAMOAuthTokens table mapped from TokenTable, one row per
 * portalId. The constructor builds insert, delete and update adapters keyed on portalId, plus two
 * shared raw statements: a partial update and a delete by id. Each write runs its one statement
 * inside a transaction that commits only when setTransactionSuccessful is reached. Reads map every
 * column of a cursor back into TokenTable objects, and the cursor and pooled query are released in
 * finally.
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

public final class TokenDao_Impl implements TokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TokenTable> __insertionAdapterOfTokenTable;

  private final EntityDeletionOrUpdateAdapter<TokenTable> __deletionAdapterOfTokenTable;

  private final EntityDeletionOrUpdateAdapter<TokenTable> __updateAdapterOfTokenTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // portalId is the primary key, so INSERT OR REPLACE overwrites the stored token row for the
    // same portal instead of failing. Placeholders 1 to 7 follow the column list order.
    this.__insertionAdapterOfTokenTable = new EntityInsertionAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IAMOAuthTokens` (`portalId`,`token`,`refreshToken`,`scopes`,`expiry`,`enhancedVersion`,`tokenType`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.refreshToken);
        }
        if (value.scopes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scopes);
        }
        // expiry and enhancedVersion are primitives and are bound directly, with no null branch.
        stmt.bindLong(5, value.expiry);
        stmt.bindLong(6, value.enhancedVersion);
        if (value.tokenType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.tokenType);
        }
      }
    };
    // Only portalId is bound, so the other fields of the passed object play no part in which row
    // is removed.
    this.__deletionAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IAMOAuthTokens` WHERE `portalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
      }
    };
    // All seven columns are rewritten, and placeholder 8 reuses portalId as the key. The row
    // changed is the one whose id equals the object's current portalId; if none matches, nothing
    // changes.
    this.__updateAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `IAMOAuthTokens` SET `portalId` = ?,`token` = ?,`refreshToken` = ?,`scopes` = ?,`expiry` = ?,`enhancedVersion` = ?,`tokenType` = ? WHERE `portalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.refreshToken);
        }
        if (value.scopes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scopes);
        }
        stmt.bindLong(5, value.expiry);
        stmt.bindLong(6, value.enhancedVersion);
        if (value.tokenType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.tokenType);
        }
        if (value.portalId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.portalId);
        }
      }
    };
    // Rewrites only token, scopes and expiry, leaving refreshToken, enhancedVersion and tokenType
    // as stored.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?";
        return _query;
      }
    };
    // Removes rows whose portalId equals the bound value; because portalId is the primary key,
    // this is at most one row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IAMOAuthTokens WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TokenTable oauthToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTokenTable.insert(oauthToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TokenTable oauthToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is ignored, so deleting an object with no stored row is
      // a silent no-op.
      __deletionAdapterOfTokenTable.handle(oauthToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TokenTable oauthToken) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTokenTable.handle(oauthToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Parameter order differs from placeholder order: binding goes token (1), scopes (2), expiry
   * (3), portalId (4) to match the SQL. A call site that swaps the token and scopes arguments
   * stores each in the other's column with no error.
   */
  @Override
  public void update(final String portalId, final String scopes, final String token,
      final long expiry) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 2;
    if (scopes == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, scopes);
    }
    _argIndex = 3;
    // The caller's expiry is stored as given, with no conversion; TokenTable compares it against
    // System.currentTimeMillis.
    _stmt.bindLong(_argIndex, expiry);
    _argIndex = 4;
    if (portalId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, portalId);
    }
    // Values are bound before the transaction starts; the statement executes inside it and is
    // released only after endTransaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Deletes only rows whose portalId equals the argument, which is at most one row given the
   * primary key. A null argument deletes nothing because portalId = NULL is never true.
   */
  @Override
  public void deleteAll(final String portalId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TokenTable> getAll() {
    final String _sql = "SELECT * FROM IAMOAuthTokens";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor uncopied; null means the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPortalId = CursorUtil.getColumnIndexOrThrow(_cursor, "portalId");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      final int _cursorIndexOfEnhancedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "enhancedVersion");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<TokenTable> _result = new ArrayList<TokenTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TokenTable _item;
        _item = new TokenTable();
        _item.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _item.token = _cursor.getString(_cursorIndexOfToken);
        _item.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _item.scopes = _cursor.getString(_cursorIndexOfScopes);
        // Read with getLong and getInt to match the primitive field types; the text columns are
        // read with getString, and NULLs come back as null.
        _item.expiry = _cursor.getLong(_cursorIndexOfExpiry);
        _item.enhancedVersion = _cursor.getInt(_cursorIndexOfEnhancedVersion);
        _item.tokenType = _cursor.getString(_cursorIndexOfTokenType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the token row for portalId, or null if none exists; since portalId is the primary key,
   * the cursor holds at most one row.
   */
  @Override
  public TokenTable get(final String portalId) {
    final String _sql = "SELECT * FROM IAMOAuthTokens WHERE portalId = ?";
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
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      final int _cursorIndexOfEnhancedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "enhancedVersion");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final TokenTable _result;
      if(_cursor.moveToFirst()) {
        _result = new TokenTable();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _result.scopes = _cursor.getString(_cursorIndexOfScopes);
        _result.expiry = _cursor.getLong(_cursorIndexOfExpiry);
        _result.enhancedVersion = _cursor.getInt(_cursorIndexOfEnhancedVersion);
        _result.tokenType = _cursor.getString(_cursorIndexOfTokenType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the pooled query happen even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
