/*
 * Supplies the INSERT OR REPLACE statement and the binding Room uses to store Chat entities in
 * newchats. Each Chat fills twelve placeholders in the column order the query names, and a null
 * field is stored as SQL NULL.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Chat;

public final class ChatInsertionAdapter extends EntityInsertionAdapter<Chat> {
  public ChatInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // With OR REPLACE, a new row that clashes with an existing row on a unique or primary key
    // deletes the old row and takes its place, instead of making the insert fail.
    return "INSERT OR REPLACE INTO `newchats` (`index`,`sessionId`,`messageId`,`createdTime`,`message`,`type`,`direction`,`status`,`typeObject`,`actorId`,`appId`,`meta`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Chat entity) {
    // index is a boxed Long bound with bindLong, and the other eleven fields are bound as text.
    // The placeholder numbers must stay aligned with the column list above; for example, appId is
    // the eleventh column and binds to 11.
    if (entity.getIndex() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, entity.getIndex());
    }
    if (entity.getSessionId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getSessionId());
    }
    if (entity.getMessageId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getMessageId());
    }
    if (entity.getCreatedTime() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getCreatedTime());
    }
    if (entity.getMessage() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getMessage());
    }
    if (entity.getType() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getType());
    }
    if (entity.getDirection() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getDirection());
    }
    if (entity.getStatus() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getStatus());
    }
    if (entity.getTypeObject() == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.getTypeObject());
    }
    if (entity.getActorId() == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.getActorId());
    }
    if (entity.getAppId() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.getAppId());
    }
    if (entity.getMeta() == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.getMeta());
    }
  }
}
