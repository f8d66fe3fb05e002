/*
 * Holds a reusable UPDATE of all twelve newchats columns whose WHERE key is a separate thirteenth
 * placeholder, so a row can be given a new messageId. Without OR IGNORE, a constraint clash raises
 * an error.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChatUpdateStatement extends SharedSQLiteStatement {
  public ChatUpdateStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "UPDATE `newchats` SET `index` =?,`sessionId` = ?,`messageId` =?,`createdTime` = ?,`message` = ?,`type` = ?,`direction` = ?,`status` = ?,`typeObject` = ?,`actorId` = ?,`appId` = ?,`meta` = ? WHERE `messageId` =?";
    return query;
  }
}
