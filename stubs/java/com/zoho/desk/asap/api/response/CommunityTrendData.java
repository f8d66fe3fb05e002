// Stand-in for the help-desk SDK's CommunityTrendData response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class CommunityTrendData {

    private String count;

    public String getCount() {
        return count;
    }
}
