// Stand-in for the help-desk SDK's help-centre language entry (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

/** One language of the help centre: its code ("en") and its name. */
public class ASAPLocale {
    private String locale;
    private String name;

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }
}
