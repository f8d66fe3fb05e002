// Stand-in for the help-desk SDK's CommunityTopicTag (a tag of a community topic), written from its callers.
package com.zoho.desk.asap.api.response;

public class CommunityTopicTag {
    private String name;

    public CommunityTopicTag() {
    }

    public CommunityTopicTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
