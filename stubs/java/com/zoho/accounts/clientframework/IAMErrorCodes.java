// Stand-in for the IAM client-portal library's error codes (not served by any registry), written from their callers.
package com.zoho.accounts.clientframework;

public enum IAMErrorCodes {
    user_cancelled("The user cancelled the sign-in"),
    no_user("No signed-in user for this portal"),
    general_error("The sign-in failed");

    private final String description;

    IAMErrorCodes(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
