/*
 * This Room database has two tables, portal users and OAuth tokens, each reached through the DAO
 * getter Room implements.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {PortalUser.class, TokenTable.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract PortalDao portalDao();

    public abstract TokenDao tokenDao();
}
