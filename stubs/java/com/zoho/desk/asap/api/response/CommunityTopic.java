// Stand-in for the help-desk SDK's CommunityTopic response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class CommunityTopic {

    private String id;

    private String subject;

    private String content;

    private String categoryId;

    /** PUBLISHED, DRAFT or AWAITINGAPPROVAL. */
    private String status;

    private String type;

    private ASAPUser creator;

    private int likeCount;

    private int commentCount;

    private int followersCount;

    private boolean isVoted;

    private boolean isFollowing;

    private boolean isLocked;

    private boolean isSticky;

    /** The status the team gives the topic (NOSTATUS, ANSWERED, SOLVED, ...), shown on the topic lists. */
    private String label;

    private String permalink;

    private String createdTime;

    private ArrayList<CommunityTopicTag> tag;

    private ArrayList<ASAPAttachmentUploadResponse> attachments;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public ASAPUser getCreator() {
        return creator;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public boolean isFollowing() {
        return isFollowing;
    }
}
