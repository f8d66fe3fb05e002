// Stand-in for the help-desk SDK's ASAPAttachmentsList response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ASAPAttachmentsList {

    private ArrayList<ASAPAttachment> data = new ArrayList<>();

    public ArrayList<ASAPAttachment> getData() {
        return data;
    }
}
