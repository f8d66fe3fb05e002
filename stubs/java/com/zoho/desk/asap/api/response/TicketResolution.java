// Stand-in for the help-desk SDK's TicketResolution response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class TicketResolution {

    private String content;

    private ASAPUser modifiedBy;

    private String modifiedTime;

    public String getContent() {
        return content;
    }

    public ASAPUser getModifiedBy() {
        return modifiedBy;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }
}
