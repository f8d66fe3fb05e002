// Stand-in for the help-desk SDK's CommunityTopic response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class CommunityTopic {

    private String id;

    private String subject;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }
}
