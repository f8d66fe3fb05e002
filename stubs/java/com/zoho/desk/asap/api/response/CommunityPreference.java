// Stand-in for the help-desk SDK's CommunityPreference response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class CommunityPreference {

    private ArrayList<String> topicTypes = new ArrayList<>();

    public ArrayList<String> getTopicTypes() {
        return topicTypes;
    }

    /** ALLCATEGORY, or the recent topics, as the community opens. */
    private String landingPage;
    private String defaultTopicType;

    public String getLandingPage() {
        return landingPage;
    }

    public String getDefaultTopicType() {
        return defaultTopicType;
    }
}
