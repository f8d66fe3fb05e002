/*
 * Fetches community topics through getCommunityTopicList. run lets the base request run and stops
 * if zdPortalException was set. Otherwise it enqueues the call with params and authorization. The
 * parsed DeskTopicsList goes to onCommunityTopicsDownloaded, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityTopicListTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public CommunityTopicListTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        // Binds this inner request to the community repository through a qualified super call.
        repository.super(params, zdPortalCallback);
        this.topicsCallback = topicsCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<DeskTopicsList> callback = new ApiCallback<DeskTopicsList>() {
            @Override
            public void onSuccess(DeskTopicsList deskTopicsList) {
                topicsCallback.onCommunityTopicsDownloaded(deskTopicsList);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicsCallback.onException(zdPortalException);
            }

        };
        // Uses the same result type and callback interface as the other topic list tasks; only the
        // endpoint called here differs.
        Call<DeskTopicsList> call = DeskBaseAPIRepository.networkInterface.getCommunityTopicList(params, authorization);
        // Asynchronous, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
