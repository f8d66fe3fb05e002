// Stand-in for the help-desk SDK's portal config service (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface DeskConfigApi {

    /** appId, orgId, ostype, bundleName -> deskKey (the portalId of every call), hcId, domain. */
    @GET("config")
    Call<JsonObject> fetchConfigData(@QueryMap Map<String, String> params);
}
