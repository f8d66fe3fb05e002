/*
 * Reads and writes ZDGCSessionEntity rows in the zd_gc_sessions table of a Room database. Writes
 * run synchronously inside a database transaction: insert passes the entity to an insertion
 * adapter, and deleteByAppId binds its key to a shared, reusable delete statement. The two lookups
 * build the same one-row query on the appId column. findBySessionId runs that query once as a
 * Maybe, while observeBySessionId reruns it through RxRoom whenever the table changes. The
 * database field is the one object all four methods go through, and the two helpers are bound to
 * it at construction.
 */
package com.zoho.gc.livechat.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class SessionEntityDao extends SessionDao {
    /**
     * Target of every transaction and query in this class; it is held as a RoomDatabase even
     * though the constructor takes a ZDGCDatabase.
     */
    public final RoomDatabase database;

    /**
     * Built once from the same database; it writes the row when insert calls it inside the
     * transaction opened there.
     */
    public final SessionInsertionAdapter insertionAdapter;

    /**
     * Shared delete statement that deleteByAppId acquires, binds and releases on every call.
     */
    public final DeleteByAppIdStatement deleteStatement;

    public SessionEntityDao(ZDGCDatabase database) {
        this.database = database;
        this.insertionAdapter = new SessionInsertionAdapter(database);
        this.deleteStatement = new DeleteByAppIdStatement(database);
    }

    @Override
    public final void insert(ZDGCSessionEntity session) {
        // Room's check against running this blocking write inside a suspending transaction; it
        // fires before any work starts.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(session);
            // Success is marked only after the insert returns; if the insert throws, this step is
            // skipped and endTransaction rolls the write back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void deleteByAppId(String key) {
        database.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, which must go back through release once the delete
        // finishes.
        SupportSQLiteStatement stmt = deleteStatement.acquire();
        // A null key is bound as SQL NULL, because Android's bindString does not accept null.
        if (key == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, key);
        }
        database.beginTransaction();
        try {
            // The affected-row count is discarded, so deleting zero rows is not treated as an
            // error.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Release sits in finally so the statement is returned even when the delete throws,
            // which lets the next call reuse it.
            deleteStatement.release(stmt);
        }
    }

    @Override
    public final Maybe<ZDGCSessionEntity> findBySessionId(String appId) {
        // Filters on appId, not sessionId; LIMIT 1 keeps at most one row even when several rows
        // share an appId.
        final String _sql = "SELECT * FROM zd_gc_sessions WHERE appId=? LIMIT 1";
        // Acquired from Room's query pool and bound once here, before anything subscribes; every
        // run of the callable reuses this bound query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        // Maybe.fromCallable treats a null return as an empty completion, so a missing row
        // completes the Maybe with no value rather than with an error.
        return Maybe.fromCallable(new Callable<ZDGCSessionEntity>() {
            @Override
            public ZDGCSessionEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Each index is looked up by column name, so the column order in the table
                    // does not matter; a missing column throws IllegalArgumentException.
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIsInitiated = CursorUtil.getColumnIndexOrThrow(_cursor, "isInitiated");
                    final int _cursorIndexOfScopeId = CursorUtil.getColumnIndexOrThrow(_cursor, "scopeId");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfWmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "wmsId");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final ZDGCSessionEntity _result;
                    // Only the first row is read; if there is no row, the result stays null.
                    if (_cursor.moveToFirst()) {
                        _result = new ZDGCSessionEntity();
                        final String _tmpSessionId;
                        // Each text column is checked for NULL first, so a SQL NULL reaches the
                        // entity as a Java null.
                        if (_cursor.isNull(_cursorIndexOfSessionId)) {
                            _tmpSessionId = null;
                        } else {
                            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                        }
                        _result.setSessionId(_tmpSessionId);
                        final boolean _tmpIsInitiated;
                        // The flag is stored as an integer, and any non-zero value becomes true: 1
                        // gives true and 0 gives false.
                        _tmpIsInitiated = _cursor.getInt(_cursorIndexOfIsInitiated) != 0;
                        _result.setInitiated(_tmpIsInitiated);
                        final String _tmpScopeId;
                        if (_cursor.isNull(_cursorIndexOfScopeId)) {
                            _tmpScopeId = null;
                        } else {
                            _tmpScopeId = _cursor.getString(_cursorIndexOfScopeId);
                        }
                        _result.setScopeId(_tmpScopeId);
                        final String _tmpAppId;
                        if (_cursor.isNull(_cursorIndexOfAppId)) {
                            _tmpAppId = null;
                        } else {
                            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        }
                        _result.setAppId(_tmpAppId);
                        final String _tmpWmsId;
                        if (_cursor.isNull(_cursorIndexOfWmsId)) {
                            _tmpWmsId = null;
                        } else {
                            _tmpWmsId = _cursor.getString(_cursorIndexOfWmsId);
                        }
                        _result.setWmsId(_tmpWmsId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        _result.setType(_tmpType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed whether the mapping succeeds or
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            public final void finalize() {
                // The pooled query goes back to the pool only when this callable is
                // garbage-collected, so it stays bound for as long as the Maybe can still be
                // subscribed.
                _statement.release();
            }
        });
    }

    @Override
    public final Flowable<ZDGCSessionEntity> observeBySessionId(String appId) {
        final String _sql = "SELECT * FROM zd_gc_sessions WHERE appId=? LIMIT 1";
        // Bound once at creation, so every rerun triggered by a table change queries with this
        // same appId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        // RxRoom runs the callable on subscription and again on each change to zd_gc_sessions; a
        // null result produces no emission for that run and does not end the stream.
        return RxRoom.createFlowable(database, false, new String[] {"zd_gc_sessions"}, new Callable<ZDGCSessionEntity>() {
            @Override
            public ZDGCSessionEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // This mapping matches findBySessionId column for column, so any change to the
                    // entity's columns has to be made in both places.
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfIsInitiated = CursorUtil.getColumnIndexOrThrow(_cursor, "isInitiated");
                    final int _cursorIndexOfScopeId = CursorUtil.getColumnIndexOrThrow(_cursor, "scopeId");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfWmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "wmsId");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final ZDGCSessionEntity _result;
                    if (_cursor.moveToFirst()) {
                        _result = new ZDGCSessionEntity();
                        final String _tmpSessionId;
                        if (_cursor.isNull(_cursorIndexOfSessionId)) {
                            _tmpSessionId = null;
                        } else {
                            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
                        }
                        _result.setSessionId(_tmpSessionId);
                        final boolean _tmpIsInitiated;
                        _tmpIsInitiated = _cursor.getInt(_cursorIndexOfIsInitiated) != 0;
                        _result.setInitiated(_tmpIsInitiated);
                        final String _tmpScopeId;
                        if (_cursor.isNull(_cursorIndexOfScopeId)) {
                            _tmpScopeId = null;
                        } else {
                            _tmpScopeId = _cursor.getString(_cursorIndexOfScopeId);
                        }
                        _result.setScopeId(_tmpScopeId);
                        final String _tmpAppId;
                        if (_cursor.isNull(_cursorIndexOfAppId)) {
                            _tmpAppId = null;
                        } else {
                            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        }
                        _result.setAppId(_tmpAppId);
                        final String _tmpWmsId;
                        if (_cursor.isNull(_cursorIndexOfWmsId)) {
                            _tmpWmsId = null;
                        } else {
                            _tmpWmsId = _cursor.getString(_cursorIndexOfWmsId);
                        }
                        _result.setWmsId(_tmpWmsId);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        _result.setType(_tmpType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public final void finalize() {
                // As in findBySessionId, the pooled query returns to the pool only once this
                // callable is collected, which cannot happen while the Flowable still holds it.
                _statement.release();
            }
        });
    }
}
