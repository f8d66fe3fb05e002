/*
 * Room entity for the IAMOAuthTokens table: one row per portalId, holding an access token, refresh
 * token, scopes, an expiry in milliseconds, enhancedVersion and tokenType, with getters that hide
 * the access token once it is near expiry.
 */
package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "IAMOAuthTokens")
public class TokenTable {

    @PrimaryKey
    @NonNull
    public String portalId;

    public String token;
    public String refreshToken;
    public String scopes;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis; the default 0 makes a new object
     * count as expired.
     */
    public long expiry=0;
    public int enhancedVersion=0;
    public String tokenType = null;

    /**
     * Treats the token as expired one minute (60000 ms) early. With expiry 1,000,000, now 940,000
     * gives 940,000 < 940,000, which is false, while now 940,001 gives true.
     */
    public boolean hasExpired(){
        return (expiry - 60000) < System.currentTimeMillis();
    }
    
    /**
     * Counts down to the real expiry with no one-minute margin, so it can still be up to 60000
     * while hasExpired is true, and it turns negative once expiry has passed.
     */
    public long getMillisRemaining() {
        return expiry - System.currentTimeMillis();
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public void setAuthToken(String authToken) {
        this.token = authToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setEnhancedVersion(int enhancedVersion) {
        this.enhancedVersion = enhancedVersion;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getPortalId() {
        return portalId;
    }

    /**
     * Returns null instead of the stored token once hasExpired is true; the token field itself
     * stays set.
     */
    public String getAuthToken() {
        if(!hasExpired()) {
            return token;
        }
        else{
            return null;
        }
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScopes() {
        return scopes;
    }

    public long getExpiry() {
        return expiry;
    }

    public int getEnhancedVersion() {
        return enhancedVersion;
    }

    public String getTokenType() { return tokenType;}
}
