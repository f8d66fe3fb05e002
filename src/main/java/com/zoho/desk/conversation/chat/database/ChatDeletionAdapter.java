/*
 * Supplies Room's delete statement for Chat entities. The row is chosen by messageId alone, and a
 * null messageId binds SQL NULL, which matches no row.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Chat;

public final class ChatDeletionAdapter extends EntityDeletionOrUpdateAdapter<Chat> {
  public ChatDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `newchats` WHERE `messageId` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Chat entity) {
    if (entity.getMessageId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getMessageId());
    }
  }
}
