// Stand-in for the help-desk SDK's KBCategory response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class KBCategory {

    private String id;

    private String name;

    private String description;

    private String locale;

    private String parentCategoryId;

    private String rootCategoryId;

    private String permalink;

    private int articlesCount;

    private int sectionsCount;

    private int allArticleCount;

    private ArrayList<KBCategory> child = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    /** The category's sections, each with its own. */
    public ArrayList<KBCategory> getChild() {
        return child;
    }

    public int getArticlesCount() {
        return articlesCount;
    }

    public String getPermalink() {
        return permalink;
    }

    public int getSectionsCount() {
        return sectionsCount;
    }
}
