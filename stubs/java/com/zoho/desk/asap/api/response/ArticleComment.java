// Stand-in for the help-desk SDK's ArticleComment response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ArticleComment {

    private String id;

    private String content;

    /** "plainText" or "html". */
    private String contentType;

    private String commentedTime;

    private ASAPUser commenter;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCommentedTime() {
        return commentedTime;
    }

    public ASAPUser getCommenter() {
        return commenter;
    }
}
