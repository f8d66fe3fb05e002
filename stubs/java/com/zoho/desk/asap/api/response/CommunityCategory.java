// Stand-in for the help-desk SDK's CommunityCategory response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class CommunityCategory {

    private String id;

    private String name;

    private String description;

    private String parentCategoryId;

    private boolean isLocked;

    private boolean isFollowing;

    private int followersCount;

    private int topicCount;

    /** What a user may do in it (POST, ...). */
    private ArrayList<String> permissions;

    private ArrayList<CommunityCategory> child = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    /** The sub-categories. */
    public ArrayList<CommunityCategory> getChild() {
        return child;
    }
}
