/*
 * Holds a reusable statement that deletes every newchats row of one appId, which is bound as its
 * only placeholder.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteChatsByAppStatement extends SharedSQLiteStatement {
  public DeleteChatsByAppStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "DELETE FROM newchats WHERE  appId=?";
    return query;
  }
}
