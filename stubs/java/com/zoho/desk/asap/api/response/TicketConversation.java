// Stand-in for the help-desk SDK's TicketConversation response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketConversation {

    private ArrayList<TicketThread> data = new ArrayList<>();

    public ArrayList<TicketThread> getData() {
        return data;
    }
}
