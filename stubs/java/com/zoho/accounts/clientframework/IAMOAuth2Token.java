// Stand-in for the IAM client-portal library's OAuth token (not served by any registry): parses the token JSON.
package com.zoho.accounts.clientframework;

import org.json.JSONException;
import org.json.JSONObject;

public class IAMOAuth2Token {
    private final String authToken;
    private final String refreshToken;
    private final String scopes;
    private final long validUpto;
    private final String type;

    /** An OAuth token response; "valid_upto" (epoch ms) when stored, else "expires_in" (seconds) from now. */
    public IAMOAuth2Token(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        authToken = object.getString("access_token");
        refreshToken = object.optString("refresh_token", null);
        scopes = object.optString("scope", null);
        validUpto = object.has("valid_upto") ? object.getLong("valid_upto")
                : System.currentTimeMillis() + object.getLong("expires_in") * 1000;
        type = object.optString("token_type", null);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScopes() {
        return scopes;
    }

    public long getValidUpto() {
        return validUpto;
    }

    public String getType() {
        return type;
    }
}
