/*
 * Edits a comment identified by topic, comment and parent ids, sending a JSON body through
 * updateTopicCommentWithParent. The updated CommunityTopicComment goes to the same kind of
 * update-comment callback that the request without a parent id uses. run() lets the base request
 * run, and only if no exception was recorded does it enqueue the call with an adapter that
 * forwards the result or error.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class UpdateTopicCommentWithParentRequest extends DeskBaseAPIRepository.ApiRequest {

    public final JsonObject comment;

    public final String topicId;

    public final String commentId;

    /**
     * Parent id, passed to the network call right after commentId.
     */
    public final String parentId;

    public final ZDPortalCallback.CommunityUpdateCommentCallback callback;

    public UpdateTopicCommentWithParentRequest(CommunityRepository repository, HashMap params, ZDPortalCallback portalCallback, JsonObject comment, String topicId, String commentId, String parentId, ZDPortalCallback.CommunityUpdateCommentCallback callback) {
        repository.super(params, portalCallback);
        this.comment = comment;
        this.topicId = topicId;
        this.commentId = commentId;
        this.parentId = parentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // With an exception recorded, no request goes out and callback is not called here.
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                CommunityTopicComment communityTopicComment = (CommunityTopicComment) data;
                callback.onTopicCommentUpdated(communityTopicComment);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.updateTopicCommentWithParent(comment, topicId, commentId, parentId, params, portalCallback).enqueue(apiCallback);
    }
}
