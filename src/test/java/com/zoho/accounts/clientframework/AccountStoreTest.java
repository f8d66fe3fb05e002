/*
 * Robolectric tests of the account store under a plain Application. The first test walks an
 * IAMClientSDK session from init through Google sign-in, cached reads, refresh and logout,
 * checking DBHelper's rows at each step. Every callback answer goes into one list, so
 * results.get(n) is the n-th answer across all calls. The second test writes a portal user and a
 * token directly through DBHelper, then checks that updateToken changes the token, scopes and
 * expiry while keeping the refresh token.
 */
package com.zoho.accounts.clientframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the store alone, without the game's App
public class AccountStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Completed fetches add the token string and failures add the error code, both to this one
     * list, so its order is the order of the answers.
     */
    private final List<Object> results = new ArrayList<>();
    private final IAMTokenCallback callback = new IAMTokenCallback() {
        @Override public void onTokenFetchInitiated() { }
        @Override public void onTokenFetchComplete(IAMToken iamToken) { results.add(iamToken.getToken()); }
        @Override public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) { results.add(iamErrorCodes); }
    };

    @Test
    public void signInStoresUserAndToken_laterCallsReadOrRefreshIt_signOutDeletesThem() {
        IAMClientSDK sdk = IAMClientSDK.getInstance(context);
        // portal-store is the key under which the user and token rows are read back and finally
        // deleted.
        sdk.init("portal-store", "1000.CLIENTID0123456789", "client-secret", "Desk.tickets.ALL,Desk.basic.READ");
        DBHelper db = DBHelper.getInstance(context);
        sdk.getToken(callback);
        // Before any sign-in, the first answer is the no_user error.
        assertEquals(IAMErrorCodes.no_user, results.get(0));

        sdk.getAuthTokenForNativeGoogle("google-id-token");
        PortalUser user = db.getPortalUser("portal-store");
        assertEquals("1000.CLIENTID0123456789", user.clientId);
        assertEquals("client-secret", user.clientSecret);
        TokenTable stored = db.getToken(user);
        // The second recorded answer, from the Google sign-in, must equal the token stored in the
        // row.
        assertEquals(results.get(1), stored.token);
        // Scopes are stored lower-cased and sorted: Desk.tickets.ALL,Desk.basic.READ becomes
        // desk.basic.read,desk.tickets.all.
        assertEquals("desk.basic.read,desk.tickets.all", stored.scopes);
        assertEquals("Bearer", stored.tokenType);

        sdk.getToken(callback);
        assertEquals(stored.token, results.get(2));

        // Setting the expiry to now makes the stored token due, so the next getToken is expected
        // to refresh it rather than return it.
        stored.expiry = System.currentTimeMillis();
        db.addToken(stored);
        sdk.getToken(callback);
        TokenTable refreshed = db.getToken("portal-store");
        assertNotEquals(stored.token, refreshed.token);
        assertEquals(refreshed.token, results.get(3));
        // A refresh replaces only the access token; the refresh token carries over unchanged.
        assertEquals(stored.refreshToken, refreshed.refreshToken);

        sdk.logout();
        // logout must remove both the token row and the portal user row for the portal.
        assertNull(db.getToken("portal-store"));
        assertNull(db.getPortalUser("portal-store"));
    }

    @Test
    public void updateTokenWritesTokenScopesAndExpiryIntoTheirColumns() {
        DBHelper db = DBHelper.getInstance(context);
        PortalUser user = new PortalUser();
        user.setPortalId("portal-update");
        // The user row is added before the token row for the same portal id; the token starts as
        // old-token with one scope.
        db.addPortalUser(user);
        TokenTable token = new TokenTable();
        token.setPortalId("portal-update");
        token.setAuthToken("old-token");
        token.setRefreshToken("refresh-token");
        token.setScopes("desk.basic.read");
        db.addToken(token);

        // One hour ahead in milliseconds: 60 × 60 × 1000 = 3,600,000.
        long expiry = System.currentTimeMillis() + 3_600_000;
        db.updateToken("portal-update", "new-token", "desk.basic.read,desk.tickets.all", expiry);
        TokenTable stored = db.getToken("portal-update");
        assertEquals("new-token", stored.token);
        assertEquals("desk.basic.read,desk.tickets.all", stored.scopes);
        assertEquals("refresh-token", stored.refreshToken);
        assertEquals(expiry, stored.expiry);
    }
}
