// Stand-in for the help-desk SDK's ArticleCommentsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ArticleCommentsList {

    private ArrayList<ArticleComment> data = new ArrayList<>();

    public ArrayList<ArticleComment> getData() {
        return data;
    }
}
