// Stand-in for the help-desk SDK's TicketConversation response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketConversation {

    /** Threads and comments, newest first, each as its JSON object; "type" is thread or comment. */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }
}
