// Stand-in for the help-desk SDK's TicketField response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class TicketField {

    private String id;

    private String apiName;

    public String getId() {
        return id;
    }

    public String getApiName() {
        return apiName;
    }
}
