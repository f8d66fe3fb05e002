/*
 * Supplies the INSERT OR REPLACE statement Room uses to store ChatLayout rows in chatLayout,
 * binding id, messageId, value and isSelected in that order.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.ChatLayout;

public final class ChatLayoutInsertionAdapter extends EntityInsertionAdapter<ChatLayout> {
  public ChatLayoutInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `chatLayout` (`id`,`messageId`,`value`,`isSelected`) VALUES (?,?,?,?)";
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
    // SQLite has no boolean type, so isSelected is stored as 1 or 0. The DAO reads any nonzero
    // value back as true.
    final int _tmp = entity.isSelected() ? 1 : 0;
    statement.bindLong(4, _tmp);
  }
}
