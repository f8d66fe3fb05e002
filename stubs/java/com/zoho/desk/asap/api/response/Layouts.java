// Stand-in for the help-desk SDK's Layouts response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class Layouts {

    private ArrayList<Layout> data = new ArrayList<>();

    public ArrayList<Layout> getData() {
        return data;
    }
}
