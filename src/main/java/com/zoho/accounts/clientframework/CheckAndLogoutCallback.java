/*
 * Callback with two outcomes: logoutUser, or retainUser with an IAMErrorCodes value.
 */
package com.zoho.accounts.clientframework;

public interface CheckAndLogoutCallback {
    void logoutUser();
    void retainUser(IAMErrorCodes errorCodes);
}
