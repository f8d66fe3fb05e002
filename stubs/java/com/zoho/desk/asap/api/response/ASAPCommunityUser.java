// Stand-in for the help-desk SDK's ASAPCommunityUser response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPCommunityUser {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String joiningTime;

    public String getJoiningTime() {
        return joiningTime;
    }
}
