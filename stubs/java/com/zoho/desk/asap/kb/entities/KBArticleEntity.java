// Stand-in for the help-desk SDK's stored KB article (not in the bundled SDK), written from the kb repositories and binders; filled from KBArticle's JSON.
package com.zoho.desk.asap.kb.entities;

import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPUser;
import java.util.List;

public class KBArticleEntity {
    private long rowId;
    private String id;
    private String title;
    private String summary;
    private String answer;
    private String locale;
    private String categoryId;
    private String rootCategoryId;
    private String categoryName;
    private String permalink;
    private String webUrl;
    private String createdTime;
    private String modifiedTime;
    private int likeCount;
    private int dislikeCount;
    /** 0 not voted, 1 liked, 2 disliked (set when a vote is accepted). */
    private int likeOrDislike;
    private ASAPUser author;
    private List<String> tags;
    private List<ASAPAttachment> attachments;

    public long getRowId() { return rowId; }
    public void setRowId(long rowId) { this.rowId = rowId; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public String getAnswer() { return answer; }
    public String getLocale() { return locale; }
    public String getCategoryId() { return categoryId; }
    public String getRootCategoryId() { return rootCategoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getPermalink() { return permalink; }
    public String getWebUrl() { return webUrl; }
    public String getCreatedTime() { return createdTime; }
    public String getModifiedTime() { return modifiedTime; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public int getDislikeCount() { return dislikeCount; }
    public void setDislikeCount(int dislikeCount) { this.dislikeCount = dislikeCount; }
    public int getLikeOrDislike() { return likeOrDislike; }
    public void setLikeOrDislike(int likeOrDislike) { this.likeOrDislike = likeOrDislike; }
    public ASAPUser getAuthor() { return author; }
    public List<String> getTags() { return tags; }
    public List<ASAPAttachment> getAttachments() { return attachments; }
}
