/*
 * Holds a reusable UPDATE OR IGNORE for chatLayout. Unlike the adapter's statement, it matches on
 * messageId alone, so one execution would change every layout row of a message.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChatLayoutUpdateStatement extends SharedSQLiteStatement {
  public ChatLayoutUpdateStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "UPDATE OR IGNORE `chatLayout` SET `id` = ?,`messageId` = ?,`value` = ?,`isSelected` = ? WHERE `messageId` =?";
    return query;
  }
}
