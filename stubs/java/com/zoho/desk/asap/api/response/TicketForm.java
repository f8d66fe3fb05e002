// Stand-in for the help-desk SDK's TicketForm response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class TicketForm {

    private Form form;

    /** The layout's form: its sections, each with its fields. */
    public Form getForm() {
        return form;
    }

    public static class Form {

        private String layoutId;

        private ArrayList<TicketSection> sections = new ArrayList<>();

        public ArrayList<TicketSection> getSections() {
            return sections;
        }
    }
}
