// Stand-in for the help-desk SDK's ASAPAccounts response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPAccounts {

    private ArrayList<ASAPAccount> data = new ArrayList<>();

    public ArrayList<ASAPAccount> getData() {
        return data;
    }
}
