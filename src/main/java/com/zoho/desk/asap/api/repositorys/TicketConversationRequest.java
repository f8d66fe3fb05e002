/*
 * Loads the conversation of a ticket and passes the TicketConversation to a
 * TicketConversationCallback. The ticket id and the privates flag are fixed at construction. run()
 * lets the base request run, stops if error is set, and otherwise calls getTicketConversation with
 * ticketId, headers, params and privates.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketConversationRequest extends DeskBaseAPIRepository.ApiRequest {

    public TicketConversationRequest(TicketRepository repository, HashMap params, ZDPortalCallback callback, String ticketId, boolean privates, ZDPortalCallback.TicketConversationCallback ticketConversationCallback) {
        repository.super(params, callback);
        this.ticketId = ticketId;
        this.privates = privates;
        this.ticketConversationCallback = ticketConversationCallback;
    }

    public final String ticketId;
    /**
     * The flag is final, so asking with a different value means building a new request.
     */
    public final boolean privates;
    public final ZDPortalCallback.TicketConversationCallback ticketConversationCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getTicketConversation(ticketId, headers, params, privates).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result reaches the callback as null, because the cast does not reject it.
                TicketConversation ticketConversation = (TicketConversation) result;
                ticketConversationCallback.onConversationDownloaded(ticketConversation);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                ticketConversationCallback.onException(exception);
            }
        });

    }
}
