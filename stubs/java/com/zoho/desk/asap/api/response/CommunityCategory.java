// Stand-in for the help-desk SDK's CommunityCategory response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class CommunityCategory {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
