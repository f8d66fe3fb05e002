/*
 * Edits an existing comment on a community topic by sending a JSON body with topic and comment
 * ids, and reports the updated CommunityTopicComment to an update-comment callback. The repository
 * encloses the request. run() lets the base request run, returns early if it recorded an
 * exception, and otherwise enqueues updateTopicComment with an adapter that forwards the result or
 * error.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class UpdateTopicCommentRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * New comment content, sent unchanged.
     */
    public final JsonObject comment;

    public final String topicId;

    public final String commentId;

    public final ZDPortalCallback.CommunityUpdateCommentCallback callback;


    public UpdateTopicCommentRequest(CommunityRepository repository, HashMap params, ZDPortalCallback portalCallback, JsonObject comment, String topicId, String commentId, ZDPortalCallback.CommunityUpdateCommentCallback callback) {
        repository.super(params, portalCallback);
        this.comment = comment;
        this.topicId = topicId;
        this.commentId = commentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // Nothing is sent and callback is not notified here.
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                CommunityTopicComment communityTopicComment = (CommunityTopicComment) data;
                // A payload of another type makes this cast throw ClassCastException.
                callback.onTopicCommentUpdated(communityTopicComment);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.updateTopicComment(comment, topicId, commentId, params, portalCallback).enqueue(apiCallback);
    }
}
