/*
 * Supplies Room's update statement for ChatLayout rows, matching each row by its messageId and id
 * pair.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.ChatLayout;

public final class ChatLayoutUpdateAdapter extends EntityDeletionOrUpdateAdapter<ChatLayout> {
  public ChatLayoutUpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // The same messageId and id are bound both in the SET list and in the WHERE clause, so in
    // effect only value and isSelected change. OR IGNORE leaves a row unchanged, instead of
    // failing, when its update would violate a constraint.
    return "UPDATE OR IGNORE `chatLayout` SET `id` = ?,`messageId` = ?,`value` = ?,`isSelected` = ? WHERE `messageId` = ? AND `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ChatLayout entity) {
    if (entity.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getId());
    }
    if (entity.getMessageId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getMessageId());
    }
    if (entity.getValue() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getValue());
    }
    final int _tmp = entity.isSelected() ? 1 : 0;
    statement.bindLong(4, _tmp);
    // Placeholders 5 and 6 repeat the keys for the WHERE clause, and a null key matches no row.
    if (entity.getMessageId() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getMessageId());
    }
    if (entity.getId() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getId());
    }
  }
}
