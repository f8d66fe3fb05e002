// Stand-in for the help-desk SDK's TicketThread response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class TicketThread {

    private String id;

    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
