// Stand-in for the help-desk SDK's CommunityTopicComment response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class CommunityTopicComment {

    private String id;

    private String content;

    /** PUBLISHED or AWAITINGAPPROVAL. */
    private String status;

    private String commentedTime;

    private ASAPUser creator;

    private ArrayList<ASAPAttachmentUploadResponse> attachments;

    private ArrayList<CommunityTopicComment> replies;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public ASAPUser getCreator() {
        return creator;
    }

    public ArrayList<CommunityTopicComment> getReplies() {
        return replies;
    }
}
