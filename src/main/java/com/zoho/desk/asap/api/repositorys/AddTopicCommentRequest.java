/*
 * Sends a comment JSON for a topic and comment id over the shared network interface, and hands the
 * server's CommunityTopicComment to a community add-comment callback. run() lets the base request
 * run first and makes the call only if no exception was recorded. The result comes back
 * asynchronously through an inline adapter.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class AddTopicCommentRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.CommunityAddCommentCallback callback;

    public final JsonObject comment;

    public final String topicId;
    public final String commentId;

    public AddTopicCommentRequest(CommunityRepository repository, HashMap params, ZDPortalCallback portalCallback, JsonObject comment, String topicId, String commentId, ZDPortalCallback.CommunityAddCommentCallback callback) {
        // ApiRequest is an inner class of the repository, so the repository is given as its
        // enclosing instance.
        repository.super(params, portalCallback);
        this.comment = comment;
        this.topicId = topicId;
        this.commentId = commentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // A set exception means no call is enqueued and callback is not invoked from this method.
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                CommunityTopicComment communityTopicComment = (CommunityTopicComment) data;
                callback.onTopicCommentAdded(communityTopicComment);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.addTopicComment(comment, topicId, commentId, params, portalCallback).enqueue(apiCallback);
    }
}
