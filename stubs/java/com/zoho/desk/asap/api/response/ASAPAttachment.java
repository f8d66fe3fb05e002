// Stand-in for the help-desk SDK's ASAPAttachment response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPAttachment {

    private String id;

    private String name;

    private String size;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
