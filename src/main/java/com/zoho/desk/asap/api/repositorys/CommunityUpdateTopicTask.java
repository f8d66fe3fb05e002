/*
 * Updates an existing community topic. run lets the base request run and stops if
 * zdPortalException was set. Otherwise it enqueues updateTopic with the topic id and a
 * caller-built JSON object as the body. The CommunityTopic in the reply goes to onTopicUpdated,
 * and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityUpdateTopicTask extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    /**
     * Sent unchanged as the request body; its contents are built entirely by the caller.
     */
    public final JsonObject topicObject;
    public final ZDPortalCallback.CommunityUpdateTopicCallback updateTopicCallback;

    public CommunityUpdateTopicTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String topicId, JsonObject topicObject, ZDPortalCallback.CommunityUpdateTopicCallback updateTopicCallback) {
        // Qualified super call, required because ApiRequest is an inner class of
        // DeskBaseAPIRepository.
        repository.super(params, zdPortalCallback);
        this.topicId = topicId;
        this.topicObject = topicObject;
        this.updateTopicCallback = updateTopicCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<CommunityTopic> callback = new ApiCallback<CommunityTopic>() {
            @Override
            public void onSuccess(CommunityTopic postTopicResponse) {
                updateTopicCallback.onTopicUpdated(postTopicResponse);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                updateTopicCallback.onException(zdPortalException);
            }

        };
        Call<CommunityTopic> call = DeskBaseAPIRepository.networkInterface.updateTopic(topicId, topicObject, params, authorization);
        // Asynchronous, so run returns before onTopicUpdated or onException fires.
        call.enqueue(callback);
    }
}
