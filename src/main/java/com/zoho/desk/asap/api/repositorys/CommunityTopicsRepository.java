/*
 * Fetches community topics using only params and the auth header, then delivers the DeskTopicsList
 * or the error to a CommunityTopicsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityTopicsRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback callback;

    /**
     * The parent must be a CommunityRepository to supply the enclosing instance for the inner
     * ApiRequest. The generic callback is handed to the base request.
     */
    public CommunityTopicsRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback communityTopicsCallback) {
        parentRepository.super(params, callback);
        this.callback = communityTopicsCallback;
    }

    @Override
    public void run() {
        // Any exception present after the base step ends the request before getCommunityTopics is
        // called.
        super.run();
        if (exception != null) {
            return;
        }
        Call<DeskTopicsList> call = DeskBaseAPIRepository.networkInterface.getCommunityTopics(params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                DeskTopicsList response = (DeskTopicsList) object;
                callback.onCommunityTopicsDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
