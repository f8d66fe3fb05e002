/*
 * Creates a community topic from a JSON object built by the caller. run lets the base request run
 * and skips the network call if zdPortalException was set. Otherwise it enqueues addTopic with the
 * object, params and authorization. The CommunityTopic returned on success goes to onTopicAdded,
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

public class CommunityAddTopicTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Sent as the request body exactly as given; nothing here checks or changes its fields.
     */
    public final JsonObject topicObject;
    public final ZDPortalCallback.CommunityAddTopicCallback addTopicCallback;

    public CommunityAddTopicTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, JsonObject topicObject, ZDPortalCallback.CommunityAddTopicCallback addTopicCallback) {
        repository.super(params, zdPortalCallback);
        this.topicObject = topicObject;
        this.addTopicCallback = addTopicCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<CommunityTopic> callback = new ApiCallback<CommunityTopic>() {
            @Override
            public void onSuccess(CommunityTopic communityTopic) {
                addTopicCallback.onTopicAdded(communityTopic);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                addTopicCallback.onException(zdPortalException);
            }

        };
        // enqueue is asynchronous, so run returns before either callback fires.
        Call<CommunityTopic> call = DeskBaseAPIRepository.networkInterface.addTopic(topicObject, params, authorization);
        call.enqueue(callback);
    }
}
