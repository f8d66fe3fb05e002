/*
 * Deletes a comment on a topic or ticket. run lets the base request run and returns early if that
 * left zdPortalException set. Otherwise it picks one of two delete endpoints, depending on whether
 * a comment id was given. Both endpoints carry topicId, ticketId, params and authorization. The
 * outcome reaches deleteCallback as onCommentDeleted or onException.
 */
package com.zoho.desk.asap.api.repositorys;

import android.text.TextUtils;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommentDeleteTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommentDeleteCallback deleteCallback;
    public final String commentId;
    public final String topicId;
    public final String ticketId;

    public CommentDeleteTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.CommentDeleteCallback deleteCallback, String commentId, String topicId, String ticketId) {
        // Binds this inner ApiRequest to the community repository through a qualified super call.
        repository.super(params, zdPortalCallback);
        this.deleteCallback = deleteCallback;
        this.commentId = commentId;
        this.topicId = topicId;
        this.ticketId = ticketId;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<ResponseBody> callback = new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                deleteCallback.onCommentDeleted();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                deleteCallback.onException(zdPortalException);
            }

        };
        // Without a comment id the shorter endpoint is used
        Call<ResponseBody> call = TextUtils.isEmpty(commentId) ? DeskBaseAPIRepository.networkInterface.deleteComment(topicId, ticketId, params, authorization) : DeskBaseAPIRepository.networkInterface.deleteCommentById(topicId, ticketId, commentId, params, authorization);
        // TextUtils.isEmpty treats both null and "" as no comment id, so either value sends
        // deleteComment with no comment id. The request then runs asynchronously.
        call.enqueue(callback);
    }
}
