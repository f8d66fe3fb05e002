// Stand-in for the IAM client-portal library's token handed to IAMTokenCallback (not served by any registry).
package com.zoho.accounts.clientframework;

public class IAMToken {
    private final String token;

    public IAMToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
