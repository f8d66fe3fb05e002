// Stand-in for the help-desk SDK's ASAPUsersList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPUsersList {

    private ArrayList<ASAPUser> data = new ArrayList<>();

    public ArrayList<ASAPUser> getData() {
        return data;
    }
}
