// Stand-in for the help-desk SDK's TicketForm response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import com.google.gson.JsonObject;

public class TicketForm {

    private JsonObject form;

    public JsonObject getForm() {
        return form;
    }
}
