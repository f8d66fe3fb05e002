/*
 * Keeps one process-wide Room database, created by the first getInstance call, and offers
 * package-level reads and writes of portal users and their OAuth token rows, keyed by portal ID. A
 * token row references its portal user, so the user row must be stored before its token.
 * migrationPrefToDb copies a user and token kept in shared preferences into the database and
 * records the outcome in a flag. getOrderedScopes normalises scope lists before they are saved.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.room.Room;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;
import com.zoho.accounts.clientframework.prefutil.NewSharedPref;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class DBHelper {
    /**
     * Static and assigned only by createDb, so every instance method fails with
     * NullPointerException until getInstance has run once.
     */
    private static AppDatabase mDb;
    private static DBHelper sInstance;
    private static final String DB_NAME = "iam-client-portal-oauthlib.db";
    private static final Object LOCK = new Object();

    /**
     * The method is synchronized and also double-checks under LOCK. createDb runs before sInstance
     * is assigned, so no caller can get an instance without a database.
     */
    public static synchronized DBHelper getInstance(Context context){
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null){
                    createDb(context);
                    sInstance = new DBHelper();
                }
            }
        }
        return sInstance;
    }

    private static void createDb(Context context){
        // Queries may run on the main thread. A schema version change with no migration drops and
        // recreates the tables, losing stored users and tokens.
        mDb = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    void migrationPrefToDb(Context context, IAMClientSDK instance){
        try{
            // The portal row goes in first because IAMOAuthTokens.portalId is a foreign key to
            // APPUSER, and that key is enforced once the database opens.
            PortalUser portalUser = new PortalUser();
            portalUser.setClientId(instance.getClientID());
            portalUser.setClientSecret(instance.getClientSecret());
            portalUser.setPortalId(instance.getPortalID());
            mDb.portalDao().insert(portalUser);

            // The token comes from the preference key "com.zoho.accounts.data." plus the portal
            // ID. Any exception from here on lands in the catch, even though the portal row may
            // already be stored.
            IAMOAuth2Token token = new IAMOAuth2Token(new NewSharedPref(context).getFromStoredPref("com.zoho.accounts.data." + instance.getPortalID(), null));
            TokenTable tokenTable = new TokenTable();
            tokenTable.token = token.getAuthToken();
            tokenTable.refreshToken = token.getRefreshToken();
            tokenTable.scopes = token.getScopes();
            tokenTable.expiry = token.getValidUpto();
            tokenTable.portalId = instance.getPortalID();
            tokenTable.tokenType = token.getType();
            mDb.tokenDao().insert(tokenTable);
            new NewSharedPref(context).setBooleanIntoStoredPref("migration_finished",true);
        }catch (Exception e){
            // A failed migration is recorded as false rather than thrown, so callers must read
            // this flag to learn the outcome.
            new NewSharedPref(context).setBooleanIntoStoredPref("migration_finished",false);
        }
    }


    PortalUser getPortalUser(String portalId) {
        return mDb.portalDao().get(portalId);
    }

    void addPortalUser(PortalUser portalUser) {
        mDb.portalDao().insert(portalUser);
    }

    void deletePortalUser(String portalUser) {
        mDb.portalDao().delete(portalUser);
    }

    void addToken(TokenTable table) {
        mDb.tokenDao().insert(table);
    }

    TokenTable getToken(String portalId) {
        TokenTable tokenTable = mDb.tokenDao().get(portalId);
        return tokenTable;
    }

    TokenTable getToken(PortalUser user){
        return mDb.tokenDao().get(user.portalId);
    }

    void updateToken(String portalId, String authtoken, String scopes, long expiry){
        // The DAO takes scopes before the token, so the arguments are reordered here.
        mDb.tokenDao().update(portalId, scopes, authtoken, expiry);
    }

    void deleteToken(TokenTable table) {
        mDb.tokenDao().delete(table);
    }

    /**
     * Sorts and de-duplicates comma-separated scopes, then lowercases them. For example,
     * "b.Write,A.read,a.read" sorts case-sensitively to A.read, a.read, b.Write and becomes
     * "a.read,a.read,b.write". A list with no comma is only lowercased, and null stays null.
     */
    static String getOrderedScopes(String scopes){

        if(scopes != null && scopes.contains(",")){
            StringBuilder stringBuilder = new StringBuilder();
            Set<String> sortedSet = new TreeSet<>();
            String[] scopesArr = scopes.split(",");
            sortedSet.addAll(Arrays.asList(scopesArr));

            for (String scope : sortedSet) {
                stringBuilder.append(",").append(scope);
            }
            // substring(1) drops the leading comma that the first appended entry brings.
            scopes = stringBuilder.toString().substring(1);
        }
        return scopes != null ? scopes.toLowerCase() : null;
    }

    void updateEnhancedVersion(String portalId, int version){
        // Expects a token row for portalId to exist, whereas updateUserScopes skips the update
        // when no row is found.
        TokenTable tokenTable = mDb.tokenDao().get(portalId);
        tokenTable.enhancedVersion = version;
        mDb.tokenDao().update(tokenTable);
    }

    void updateUserScopes(String portalId, String scopes){
        TokenTable tokenTable = mDb.tokenDao().get(portalId);
        if(tokenTable != null) {
            // Goes through getOrderedScopes, so stored scopes are always sorted and lowercase.
            tokenTable.scopes = getOrderedScopes(scopes);
            mDb.tokenDao().update(tokenTable);
        }
    }
}
