// Stand-in for the help-desk SDK's Department response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class Department {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
