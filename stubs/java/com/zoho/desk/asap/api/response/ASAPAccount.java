// Stand-in for the help-desk SDK's ASAPAccount response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPAccount {

    private String id;

    private String accountName;

    private String mappingType;

    public String getId() {
        return id;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getMappingType() {
        return mappingType;
    }
}
