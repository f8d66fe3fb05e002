// Stand-in for the help-desk SDK's ticket conversation item (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.entities;

import com.zoho.desk.asap.api.response.ASAPAttachment;
import java.util.ArrayList;

/** A thread or a comment of a ticket's conversation, kept per ticket (type "thread" or "comment"). */
public class ConversationItem {

    private String id;

    private String ticketId;

    private String type;

    private String content;

    private String createdTime;

    private ArrayList<ASAPAttachment> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public ArrayList<ASAPAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<ASAPAttachment> attachments) {
        this.attachments = attachments;
    }
}
