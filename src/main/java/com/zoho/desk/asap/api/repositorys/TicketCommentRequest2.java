/*
 * Sends a ticket comment update and delivers the returned TicketComment to a
 * TicketCommentCallback. The constructor stores the comment body as a Gson JsonObject, along with
 * the ticket id, comment id and an isPublic flag. run() forwards all of them, with headers and
 * params, to updateTicketComment once the base run() leaves error null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketCommentRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public TicketCommentRequest2(TicketRepository repository, HashMap params, ZDPortalCallback callback, JsonObject commentJson, String ticketId, String commentId, boolean isPublic, ZDPortalCallback.TicketCommentCallback ticketCommentCallback) {
        repository.super(params, callback);
        this.commentJson = commentJson;
        this.ticketId = ticketId;
        this.commentId = commentId;
        this.isPublic = isPublic;
        this.ticketCommentCallback = ticketCommentCallback;
    }

    /**
     * Only the reference is stored, so edits made to this JsonObject before run() are seen by
     * updateTicketComment.
     */
    public final JsonObject commentJson;
    public final String ticketId;
    public final String commentId;
    public final boolean isPublic;
    public final ZDPortalCallback.TicketCommentCallback ticketCommentCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        // isPublic is passed last, after params, while the two ids come before headers.
        DeskBaseAPIRepository.networkInterface.updateTicketComment(commentJson, ticketId, commentId, headers, params, isPublic).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                TicketComment ticketComment = (TicketComment) result;
                ticketCommentCallback.onTicketComment(ticketComment);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                ticketCommentCallback.onException(exception);
            }
        });

    }
}
