// Stand-in for the help-desk SDK's TicketTemplate response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class TicketTemplate {

    private String id;

    private String ticketTemplateName;

    public String getId() {
        return id;
    }

    public String getTicketTemplateName() {
        return ticketTemplateName;
    }
}
