// Stand-in for the help-desk SDK's ASAPUser response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPUser {

    private String id;

    private String name;

    private String photoURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
