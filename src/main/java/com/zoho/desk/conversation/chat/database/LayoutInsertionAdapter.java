/*
 * Supplies the INSERT OR REPLACE statement Room uses to store Layout rows in newlayout, binding
 * id, type, rowIndex, arrangement and content in that order.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Layout;

public final class LayoutInsertionAdapter extends EntityInsertionAdapter<Layout> {
  public LayoutInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `newlayout` (`id`,`type`,`rowIndex`,`arrangement`,`content`) VALUES (?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Layout entity) {
    if (entity.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getId());
    }
    if (entity.getType() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getType());
    }
    // rowIndex is bound straight away as a number with no null branch, unlike the four text
    // columns.
    statement.bindLong(3, entity.getRowIndex());
    if (entity.getArrangement() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getArrangement());
    }
    if (entity.getContent() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getContent());
    }
  }
}
