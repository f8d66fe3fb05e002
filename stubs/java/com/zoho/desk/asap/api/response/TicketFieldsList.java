// Stand-in for the help-desk SDK's TicketFieldsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketFieldsList {

    private ArrayList<TicketField> data = new ArrayList<>();

    public ArrayList<TicketField> getData() {
        return data;
    }
}
