// Stand-in for the IAM client-portal library's entry point (a sign-in service): keeps the portal user and its token through DBHelper; tokens are issued here, no accounts server is called.
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;
import com.zoho.accounts.clientframework.prefutil.NewSharedPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class IAMClientSDK {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static IAMClientSDK sInstance;
    private static IAMTokenCallback tokenCallback;

    private final Context context;
    private final DBHelper dbHelper;
    private String portalId;
    private String clientId;
    private String clientSecret;
    private String scopes;

    public static synchronized IAMClientSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IAMClientSDK(context.getApplicationContext());
        }
        return sInstance;
    }

    private IAMClientSDK(Context context) {
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
    }

    static IAMTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    /** Registers the portal's client; a token kept in preferences by an older store moves into the database once. */
    public void init(String portalId, String clientId, String clientSecret, String scopes) {
        this.portalId = portalId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scopes = DBHelper.getOrderedScopes(scopes);
        NewSharedPref pref = new NewSharedPref(context);
        if (pref.getFromStoredPref("com.zoho.accounts.data." + portalId, null) != null
                && !pref.getBooleanFromStoredPref("migration_finished", false)) {
            dbHelper.migrationPrefToDb(context, this);
        } else {
            PortalUser user = new PortalUser();
            user.setPortalId(portalId);
            user.setClientId(clientId);
            user.setClientSecret(clientSecret);
            dbHelper.addPortalUser(user);
        }
    }

    public String getClientID() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPortalID() {
        return portalId;
    }

    public boolean isUserSignedIn() {
        return dbHelper.getToken(portalId) != null;
    }

    public void signInUsingGoogle(Activity activity, String googleClientId, IAMTokenCallback callback) {
        tokenCallback = callback;
        activity.startActivity(new Intent(activity, GoogleSigninActivity.class).putExtra("google client id", googleClientId));
    }

    /** Trades the Google ID token for a portal token, stores it and hands it to the token callback. */
    void getAuthTokenForNativeGoogle(String idToken) {
        try {
            IAMOAuth2Token token = new IAMOAuth2Token(issueToken(UUID.randomUUID().toString()));
            TokenTable table = new TokenTable();
            table.setPortalId(portalId);
            table.setAuthToken(token.getAuthToken());
            table.setRefreshToken(token.getRefreshToken());
            table.setScopes(token.getScopes());
            table.setExpiry(token.getValidUpto());
            table.setTokenType(token.getType());
            dbHelper.addToken(table);
            tokenCallback.onTokenFetchComplete(new IAMToken(table.token));
        } catch (JSONException e) {
            Log.e("token: " + e.getMessage());
            tokenCallback.onTokenFetchFailed(IAMErrorCodes.general_error);
        }
    }

    /** The stored token, refreshed first when it has expired. */
    public void getToken(IAMTokenCallback callback) {
        tokenCallback = callback;
        callback.onTokenFetchInitiated();
        TokenTable table = dbHelper.getToken(portalId);
        if (table == null) {
            callback.onTokenFetchFailed(IAMErrorCodes.no_user);
            return;
        }
        if (table.hasExpired()) {
            try {
                IAMOAuth2Token token = new IAMOAuth2Token(issueToken(table.getRefreshToken()));
                dbHelper.updateToken(portalId, token.getAuthToken(), token.getScopes(), token.getValidUpto());
                table = dbHelper.getToken(portalId);
            } catch (JSONException e) {
                Log.e("refresh: " + e.getMessage());
                callback.onTokenFetchFailed(IAMErrorCodes.general_error);
                return;
            }
        }
        callback.onTokenFetchComplete(new IAMToken(table.getAuthToken()));
    }

    /** Signs out: the token and the portal user leave the store. */
    public void logout() {
        TokenTable table = dbHelper.getToken(portalId);
        if (table != null) {
            dbHelper.deleteToken(table);
        }
        dbHelper.deletePortalUser(portalId);
    }

    /** The token response of the stand-in accounts service: a new access token for the given refresh token. */
    private String issueToken(String refreshToken) throws JSONException {
        return new JSONObject()
                .put("access_token", UUID.randomUUID().toString())
                .put("refresh_token", refreshToken)
                .put("scope", scopes)
                .put("token_type", "Bearer")
                .put("expires_in", TOKEN_LIFETIME_SECONDS)
                .toString();
    }
}
