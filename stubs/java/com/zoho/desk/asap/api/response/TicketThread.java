// Stand-in for the help-desk SDK's TicketThread response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.List;

public class TicketThread {

    private String id;

    private String content;

    private String summary;

    private boolean isDraft;

    private String direction;

    private String createdTime;

    private List<ASAPAttachmentUploadResponse> attachments;

    // carried over to the conversation's thread entity (a JSON copy)
    private String channel;

    private ASAPUser responder;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public List<ASAPAttachmentUploadResponse> getAttachments() {
        return attachments;
    }
}
