// Stand-in for the help-desk SDK's ASAPContact response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPContact {

    private String id;

    private String name;

    private String email;

    private String photoUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
