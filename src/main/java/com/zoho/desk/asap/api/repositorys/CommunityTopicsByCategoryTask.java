/*
 * Fetches the topics of one category. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it enqueues getTopicsByCategory with the category id,
 * params and authorization. The parsed DeskTopicsList goes to onCommunityTopicsDownloaded, and any
 * failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityTopicsByCategoryTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Passed to getTopicsByCategory unchanged; nothing here checks it for null or empty.
     */
    public final String categoryId;
    public final ZDPortalCallback.CommunityTopicsCallback topicsCallback;

    public CommunityTopicsByCategoryTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String categoryId, ZDPortalCallback.CommunityTopicsCallback topicsCallback) {
        // repository.super binds this inner ApiRequest to the given community repository.
        repository.super(params, zdPortalCallback);
        this.categoryId = categoryId;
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
        Call<DeskTopicsList> call = DeskBaseAPIRepository.networkInterface.getTopicsByCategory(categoryId, params, authorization);
        // Enqueued asynchronously, so run returns before the callback is invoked.
        call.enqueue(callback);
    }
}
