// Stand-in for the help-desk SDK's HCPreferences response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class HCPreferences {

    private HCPrefPreferences preferences;

    public HCPrefPreferences getPreferences() {
        return preferences;
    }
}
