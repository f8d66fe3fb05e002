// Stand-in for the help-desk SDK's TicketSection response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketSection {

    private String id;

    private String sectionName;

    private ArrayList<TicketField> fields = new ArrayList<>();

    public String getSectionName() {
        return sectionName;
    }

    /** The form shows another label for some sections. */
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public ArrayList<TicketField> getFields() {
        return fields;
    }
}
