// Stand-in for the help-desk SDK's DeskUserProfile response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class DeskUserProfile {

    private String id;

    private String name;

    private String emailId;

    private String photoURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
