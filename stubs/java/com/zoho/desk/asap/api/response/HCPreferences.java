// Stand-in for the help-desk SDK's HCPreferences response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import com.google.gson.JsonObject;

public class HCPreferences {

    private JsonObject preferences;

    public JsonObject getPreferences() {
        return preferences;
    }
}
