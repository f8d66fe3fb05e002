/*
 * Deletes one comment of a topic by topic and comment id and tells a delete callback whether it
 * worked. The request is enclosed by a TicketRepository. run() returns early when the base run
 * recorded an exception, and otherwise enqueues the delete with an inline adapter.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class DeleteTopicCommentRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;

    public final String commentId;

    public final ZDPortalCallback.CommentDeleteCallback callback;

    public DeleteTopicCommentRequest(TicketRepository repository, HashMap params, ZDPortalCallback portalCallback, String topicId, String commentId, ZDPortalCallback.CommentDeleteCallback callback) {
        repository.super(params, portalCallback);
        this.topicId = topicId;
        this.commentId = commentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The response payload is ignored, so success carries no data to the caller.
                callback.onCommentDeleted();
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.deleteComment(topicId, commentId, params, portalCallback).enqueue(apiCallback);
    }
}
