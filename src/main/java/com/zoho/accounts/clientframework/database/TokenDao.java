/*
 * This Room DAO covers the IAMOAuthTokens table, read and deleted by portalId or by whole row.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TokenDao {
    /**
     * With REPLACE, inserting a row whose primary key already exists overwrites that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TokenTable oauthToken);

    @Delete
    void delete(TokenTable oauthToken);

    @Update
    void update(TokenTable oauthToken);

    /**
     * Parameters bind by name, so their order in the signature need not match the SQL. Every row
     * of the portal is rewritten.
     */
    @Query("UPDATE IAMOAuthTokens SET token = :token, scopes = :scopes, expiry = :expiry WHERE portalId = :portalId")
    void update(String portalId, String scopes, String token, long expiry);

    @Query("DELETE FROM IAMOAuthTokens WHERE portalId = :portalId")
    void deleteAll(String portalId);

    @Query("SELECT * FROM IAMOAuthTokens")
    List<TokenTable> getAll();

    /**
     * Returns null when the portal has no row; if several match, Room returns the first.
     */
    @Query("SELECT * FROM IAMOAuthTokens WHERE portalId = :portalId")
    TokenTable get(String portalId);
}
