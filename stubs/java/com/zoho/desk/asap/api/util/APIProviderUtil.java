// Stand-in for the help-desk SDK's request helpers (not in the bundled SDK), written from their callers.
package com.zoho.desk.asap.api.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class APIProviderUtil {

    /** The app's package, sent as the referer of every portal call. */
    public static String getReferer() {
        return ZohoDeskAPIImpl.getRefererHeader();
    }

    public static JsonObject convertToJson(HashMap<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJsonTree(map).getAsJsonObject();
    }
}
