// Stand-in for the help-desk SDK's stored ticket thread (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.entities;

import com.zoho.desk.asap.api.response.ASAPUser;

/** A ticket's thread (a mail or reply) as the portal sends it, kept in the tickets database. */
public class TicketThreadEntity extends ConversationItem {

    private String summary;

    private String direction;

    private String channel;

    private String fromEmail;

    private boolean isDraft;

    private boolean isShowing;

    private int attachmentCount;

    private ASAPUser responder = new ASAPUser();

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public ASAPUser getResponder() {
        return responder;
    }

    public void setResponder(ASAPUser responder) {
        this.responder = responder;
    }

    public boolean hasAttach() {
        return attachmentCount > 0 || (getAttachments() != null && !getAttachments().isEmpty());
    }
}
