// Stand-in for the help-desk SDK's CommunityCategoriesList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class CommunityCategoriesList {

    private ArrayList<CommunityCategory> data = new ArrayList<>();

    public ArrayList<CommunityCategory> getData() {
        return data;
    }
}
