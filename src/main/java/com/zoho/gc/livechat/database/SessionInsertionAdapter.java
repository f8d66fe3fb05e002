/*
 * Writes a session entity into zd_gc_sessions by binding its six fields to the statement's
 * placeholders in column order.
 */
package com.zoho.gc.livechat.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SessionInsertionAdapter extends EntityInsertionAdapter<ZDGCSessionEntity> {

    public SessionInsertionAdapter(ZDGCDatabase database) {
        super(database);
    }

    @NonNull
    @Override
    public final String createQuery() {
        // Because of OR REPLACE, inserting a sessionId that already exists overwrites that row
        // instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `zd_gc_sessions` (`sessionId`,`isInitiated`,`scopeId`,`appId`,`wmsId`,`type`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, ZDGCSessionEntity value) {
        // Each text field binds SQL NULL when its getter returns null, and the string otherwise.
        // Indexes start at 1 and must match the column list.
        if (value.getSessionId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getSessionId());
        }

        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0.
        final int _tmp = value.getInitiated() ? 1 : 0;
        statement.bindLong(2, _tmp);

        if (value.getScopeId() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getScopeId());
        }

        if (value.getAppId() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getAppId());
        }

        if (value.getWmsId() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.getWmsId());
        }

        if (value.getType() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.getType());
        }
    }
}
