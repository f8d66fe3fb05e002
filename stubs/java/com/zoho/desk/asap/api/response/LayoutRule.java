// Stand-in for the help-desk SDK's LayoutRule response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class LayoutRule {

    private String id;

    public String getId() {
        return id;
    }
}
