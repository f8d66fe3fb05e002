// Stand-in for the help-desk SDK's ticket comment response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.List;

public class TicketComment {

    private String id;

    private String content;

    private String commentedTime;

    private List<ASAPAttachmentUploadResponse> attachments;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCommentedTime() {
        return commentedTime;
    }

    public List<ASAPAttachmentUploadResponse> getAttachments() {
        return attachments;
    }
}
