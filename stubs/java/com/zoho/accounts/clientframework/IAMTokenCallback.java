// Stand-in for the IAM client-portal library's token callback (not served by any registry), from AuthTokenCallback.
package com.zoho.accounts.clientframework;

public interface IAMTokenCallback {
    void onTokenFetchInitiated();

    void onTokenFetchComplete(IAMToken iamToken);

    void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);
}
