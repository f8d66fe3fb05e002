/*
 * Room statement that deletes every stored session of one app. Its single placeholder takes the
 * appId, and Room reuses the compiled statement.
 */
package com.zoho.gc.livechat.database;

import androidx.room.SharedSQLiteStatement;

public final class DeleteByAppIdStatement extends SharedSQLiteStatement {

    public DeleteByAppIdStatement(ZDGCDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM zd_gc_sessions WHERE  appId=?";
    }
}
