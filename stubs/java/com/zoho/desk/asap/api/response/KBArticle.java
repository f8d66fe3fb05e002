// Stand-in for the help-desk SDK's KBArticle response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class KBArticle {

    private String id;

    private String title;

    private String summary;

    private String answer;

    private String locale;

    private String categoryId;

    private String rootCategoryId;

    private KBCategory category;

    private String permalink;

    private String webUrl;

    private String createdTime;

    private int likeCount;

    private int dislikeCount;
    private java.util.ArrayList<ASAPAttachment> attachments;

    /** The article's tags. */
    private java.util.ArrayList<String> tags;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /** The article's body (HTML). */
    public String getAnswer() {
        return answer;
    }

    public String getLocale() {
        return locale;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    /** The category the article is filed in (id, name). */
    public KBCategory getCategory() {
        return category;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public java.util.ArrayList<String> getTags() {
        return tags;
    }
}
