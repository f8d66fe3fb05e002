/*
 * Downloads the community preference settings. run lets the base request run and returns without
 * sending anything if zdPortalException was set. Otherwise it enqueues getCommunityPreference with
 * only params and authorization. The parsed CommunityPreference goes to
 * onCommunityPreferenceDownloaded, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityPreference;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityPreferenceTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityPreferenceCallback preferenceCallback;

    public CommunityPreferenceTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.CommunityPreferenceCallback preferenceCallback) {
        // The qualified super call is required because ApiRequest is an inner class that needs an
        // enclosing repository.
        repository.super(params, zdPortalCallback);
        this.preferenceCallback = preferenceCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<CommunityPreference> callback = new ApiCallback<CommunityPreference>() {
            @Override
            public void onSuccess(CommunityPreference communityPreference) {
                preferenceCallback.onCommunityPreferenceDownloaded(communityPreference);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                preferenceCallback.onException(zdPortalException);
            }

        };
        // No path or body arguments are sent; only params and authorization go with the request.
        Call<CommunityPreference> call = DeskBaseAPIRepository.networkInterface.getCommunityPreference(params, authorization);
        call.enqueue(callback);
    }
}
