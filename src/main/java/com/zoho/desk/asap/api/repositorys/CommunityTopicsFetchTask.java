/*
 * Fetches community topics through fetchCommunityTopics. run lets the base request run and returns
 * early if zdPortalException was set. Otherwise it enqueues the call with params and
 * authorization. The resulting DeskTopicsList goes to onCommunityTopicsDownloaded, and failures go
 * to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityTopicsFetchTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public CommunityTopicsFetchTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        // Qualified super call, needed because ApiRequest is an inner class of
        // DeskBaseAPIRepository.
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
        // Only the endpoint differs from the other topic list tasks; result handling is the same.
        Call<DeskTopicsList> call = DeskBaseAPIRepository.networkInterface.fetchCommunityTopics(params, authorization);
        // Runs asynchronously, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
