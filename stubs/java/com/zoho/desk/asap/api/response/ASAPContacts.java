// Stand-in for the help-desk SDK's ASAPContacts response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPContacts {

    private ArrayList<ASAPContact> data = new ArrayList<>();

    public ArrayList<ASAPContact> getData() {
        return data;
    }
}
