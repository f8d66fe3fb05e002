// Stand-in for the help-desk SDK's KBArticlesList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class KBArticlesList {

    private ArrayList<KBArticle> data = new ArrayList<>();

    public ArrayList<KBArticle> getData() {
        return data;
    }
}
