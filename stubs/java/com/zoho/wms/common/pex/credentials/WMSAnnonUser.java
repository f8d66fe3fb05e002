// Stand-in for the WMS messaging library's anonymous (guest) credential (not served by any registry).
package com.zoho.wms.common.pex.credentials;

public class WMSAnnonUser {
    private final String id;
    private String userName;

    public WMSAnnonUser(String id) {
        this.id = id;
        this.userName = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }
}
