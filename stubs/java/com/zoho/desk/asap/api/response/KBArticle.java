// Stand-in for the help-desk SDK's KBArticle response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class KBArticle {

    private String id;

    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
