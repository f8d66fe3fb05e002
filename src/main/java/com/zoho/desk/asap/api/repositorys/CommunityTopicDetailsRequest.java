/*
 * Downloads the details of one community topic by id and passes them to a
 * CommunityTopicDetailsCallback. The typed callback is reached only from the enqueued call: on
 * success with the cast CommunityTopic, on failure with the ZDPortalException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityTopicDetailsRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String topicId;

    public final ZDPortalCallback.CommunityTopicDetailsCallback callback;

    public CommunityTopicDetailsRequest(CommunityRepository repository, HashMap<String, String> map, ZDPortalCallback callback, String topicId, ZDPortalCallback.CommunityTopicDetailsCallback detailsCallback) {
        // Binds the request to the repository as its enclosing instance; the general callback is
        // given to the base.
        repository.super(map, callback);
        this.topicId = topicId;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // An exception left by super.run() ends the request before the network call.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getCommunityTopicDetails(topicId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                CommunityTopic topic = (CommunityTopic) result;
                callback.onCommunityTopicDetailsDownloaded(topic);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
