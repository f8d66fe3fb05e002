// Stand-in for the help-desk SDK's ASAPUserStatistics response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPUserStatistics {

    private String postCount;

    public String getPostCount() {
        return postCount;
    }
}
