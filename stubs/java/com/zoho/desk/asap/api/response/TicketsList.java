// Stand-in for the help-desk SDK's TicketsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketsList {

    private ArrayList<Ticket> data = new ArrayList<>();

    public ArrayList<Ticket> getData() {
        return data;
    }
}
