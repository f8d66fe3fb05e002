// Stand-in for the help-desk SDK's Layout response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class Layout {

    private String id;

    private String layoutName;

    public String getId() {
        return id;
    }

    public String getLayoutName() {
        return layoutName;
    }
}
