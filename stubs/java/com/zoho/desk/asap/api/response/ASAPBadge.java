// Stand-in for the help-desk SDK's ASAPBadge response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPBadge {

    private String name;

    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
