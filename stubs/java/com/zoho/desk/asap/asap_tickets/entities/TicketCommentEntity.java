// Stand-in for the help-desk SDK's stored ticket comment (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.entities;

/** A comment on a ticket as the portal sends it, kept in the tickets database. */
public class TicketCommentEntity extends ConversationItem {

    private String commenterId;

    private String commenterName;

    private String commenterPhotoURL;

    private String commentedTime;

    private String modifiedTime;

    public String getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public String getCommenterPhotoURL() {
        return commenterPhotoURL;
    }

    public void setCommenterPhotoURL(String commenterPhotoURL) {
        this.commenterPhotoURL = commenterPhotoURL;
    }

    public String getCommentedTime() {
        return commentedTime;
    }

    public void setCommentedTime(String commentedTime) {
        this.commentedTime = commentedTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
