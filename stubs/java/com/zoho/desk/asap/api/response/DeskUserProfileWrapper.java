// Stand-in for the help-desk SDK's DeskUserProfileWrapper response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class DeskUserProfileWrapper {

    private DeskUserProfile userDetails;

    private String message;

    public DeskUserProfile getUserDetails() {
        return userDetails;
    }

    public String getMessage() {
        return message;
    }
}
