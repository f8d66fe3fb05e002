// Stand-in for the help-desk SDK's CommunityTopicTicketMeta (the ticket a topic was turned into), written from its callers.
package com.zoho.desk.asap.api.response;

public class CommunityTopicTicketMeta {
    private String number;

    public String getNumber() {
        return number;
    }
}
