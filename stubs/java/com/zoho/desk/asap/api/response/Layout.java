// Stand-in for the help-desk SDK's Layout response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class Layout {

    private String id;

    private String layoutName;

    private String departmentId;

    private String layoutDesc;

    private String photoURL;

    public String getId() {
        return id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getLayoutDesc() {
        return layoutDesc;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
