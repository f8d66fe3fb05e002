/*
 * This Room DAO covers APPUSER rows keyed by portalId. insert overwrites a row with the same key;
 * the queries read one portal or all rows.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PortalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PortalUser user);

    @Update
    void update(PortalUser user);

    @Query("DELETE FROM APPUSER WHERE portalId = :portalId")
    void delete(String portalId);

    @Query("SELECT * FROM APPUSER")
    List<PortalUser> getAll();

    /**
     * getSSOUser and get run the same query, and each returns null when no row has that portalId.
     */
    @Query("SELECT * FROM APPUSER WHERE portalId = :portalId")
    PortalUser getSSOUser(String portalId);

    @Query("SELECT * FROM APPUSER WHERE portalId = :portalId")
    PortalUser get(String portalId);
}
