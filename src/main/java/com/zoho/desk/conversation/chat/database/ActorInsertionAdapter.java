/*
 * Supplies the INSERT OR REPLACE statement and the parameter binding that Room uses to store Actor
 * objects in the actor table.
 */
package com.zoho.desk.conversation.chat.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Actor;

public final class ActorInsertionAdapter extends EntityInsertionAdapter<Actor> {
  public ActorInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE means an actor row that clashes with an existing row on a unique key overwrites
    // that row instead of failing the insert, so inserting the same actor again refreshes its
    // stored fields.
    return "INSERT OR REPLACE INTO `actor` (`name`,`id`,`type`,`service`,`photoUrl`) VALUES (?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Actor entity) {
    // Each field goes to the placeholder at its column's position in the query above, and a null
    // field is stored as SQL NULL.
    if (entity.getName() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getName());
    }
    if (entity.getId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getId());
    }
    if (entity.getType() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getType());
    }
    if (entity.getService() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getService());
    }
    if (entity.getPhotoUrl() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getPhotoUrl());
    }
  }
}
