// Stand-in for the help-desk SDK's ticket comment response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.List;

public class TicketComment {

    private String id;

    private String content;

    private String commentedTime;

    // who commented: the screens read them after a JSON copy into their comment entity
    private String commenterId;

    private String commenterName;

    private String commenterPhotoURL;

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
