// Stand-in for the help-desk SDK's portal-config response handler (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores what the portal config call returns (desk key, help-center id, portal domain) and marks the
 * init fetch done before telling the subclass.
 */
public abstract class AttachmentFileHandler implements Callback<JsonObject> {

    private final Context context;

    public AttachmentFileHandler(Context context) {
        this.context = context;
    }

    public abstract void onSuccess();

    public abstract void onFailure(ZDPortalException exception);

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject config = response.body();
        if (!response.isSuccessful() || config == null || !config.has("deskKey")) {
            onFailure(new ZDPortalException(response.code(), ApiCallback.errorMessage(response)));
            return;
        }
        ZohoDeskPrefUtil prefUtil = ZohoDeskPrefUtil.getInstance(context);
        prefUtil.saveConfig(config.get("deskKey").getAsString(),
                config.has("hcId") ? config.get("hcId").getAsString() : null,
                config.has("domain") ? config.get("domain").getAsString() : null);
        onSuccess();
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        onFailure(t instanceof IOException ? new ZDPortalException(101, "No Network connection")
                : new ZDPortalException(103, "Parse Exception"));
    }
}
