/*
 * Resumes a pending ApiRequest once an OAuth token fetch ends. A usable token becomes the
 * request's auth header and the request runs again. A failure can mark the request
 * unauthenticated, then sets its authToken, logs the reason and runs it again.
 */
package com.zoho.desk.asap.api.repositorys;

import android.text.TextUtils;

import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.IAMToken;
import com.zoho.accounts.clientframework.IAMTokenCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

public class AuthTokenCallback implements IAMTokenCallback {

    public final DeskBaseAPIRepository.ApiRequest request;
    public final boolean authRequired;
    public final String authToken;

    @Override
    public void onTokenFetchInitiated() {

    }

    @Override
    public void onTokenFetchComplete(IAMToken iamToken) {
        // A null token object or an empty token string stops here, and the request is not run.
        if (iamToken != null && !TextUtils.isEmpty(iamToken.getToken())) {
            request.authHeader = "Zoho-oauthtoken " + iamToken.getToken();
            request.run();
        }
    }

    @Override
    public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
        if (authRequired) {
            // This happens only when authRequired is true. Otherwise the request still runs
            // without an exception, carrying the authToken given at construction, which is copied
            // on the next line.
            request.exception = new ZDPortalException(403, "Un Authenticated");
        }
        request.authToken = authToken;
        ZohoDeskPortalSDK.Logger.checkAndLogMessage(iamErrorCodes.getDescription());
        request.run();
    }

    public AuthTokenCallback(DeskBaseAPIRepository parentRepository, DeskBaseAPIRepository.ApiRequest request, boolean authRequired, String authToken) {
        this.request = request;
        this.authRequired = authRequired;
        this.authToken = authToken;
    }
}
