// Stand-in for the help-desk SDK's DeskTopicsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class DeskTopicsList {

    private ArrayList<CommunityTopic> data = new ArrayList<>();

    public ArrayList<CommunityTopic> getData() {
        return data;
    }

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
