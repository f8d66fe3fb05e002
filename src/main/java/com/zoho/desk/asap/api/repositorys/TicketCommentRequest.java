/*
 * Sends a comment JSON for a ticket through sendTicketComment and returns the resulting
 * TicketComment to a ticket-comment callback. The includeDetails flag is fixed at construction and
 * passed as the last argument, after the portal callback and apart from the parameter map. run()
 * stops when the base run recorded an exception and otherwise enqueues the call.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketCommentRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Comment body; the network interface receives it unchanged.
     */
    public final JsonObject query;

    public final String ticketId;

    /**
     * Passed through to the network call, which decides its effect.
     */
    public final boolean includeDetails;

    public final ZDPortalCallback.TicketCommentCallback   callback;

    public TicketCommentRequest(TicketRepository repository,
                                HashMap params,
                                ZDPortalCallback portalCallback,
                                JsonObject query, String ticketId,
                                boolean includeDetails,
                                ZDPortalCallback.TicketCommentCallback callback) {
        repository.super(params, portalCallback);
        this.query = query;
        this.ticketId = ticketId;
        this.includeDetails = includeDetails;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast throws ClassCastException if the payload has another type.
                TicketComment ticketComment = (TicketComment) data;
                callback.onTicketComment(ticketComment);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.sendTicketComment(query, ticketId, params, portalCallback, includeDetails).enqueue(apiCallback);
    }
}
