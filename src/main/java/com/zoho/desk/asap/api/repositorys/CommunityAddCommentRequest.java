/*
 * Posts a new comment, given as a JSON body, to a community topic and passes the created comment
 * to a CommunityAddCommentCallback. After super.run(), a non-null exception stops the request
 * before any network call; otherwise the body, topic id, query map and portalCallback go to
 * addTopicComment.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityAddCommentRequest extends DeskBaseAPIRepository.ApiRequest{

    public final JsonObject requestBody;

    public final String topicId;

    public final ZDPortalCallback.CommunityAddCommentCallback callback;

    public CommunityAddCommentRequest(CommunityRepository repository, HashMap<String, String> map, ZDPortalCallback callback, JsonObject requestBody, String topicId, ZDPortalCallback.CommunityAddCommentCallback detailsCallback) {
        // Binds this inner request to the repository; the general callback goes to the base, and
        // detailsCallback is kept for the result.
        repository.super(map, callback);
        this.requestBody = requestBody;
        this.topicId = topicId;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // Returns silently: callback is not invoked here.
            return;
        }
        DeskBaseAPIRepository.networkInterface.addTopicComment(requestBody, topicId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                CommunityTopicComment comment = (CommunityTopicComment) result;
                callback.onTopicCommentAdded(comment);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
