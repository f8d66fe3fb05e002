/*
 * Updates a ticket with a JSON body via updateTicket and gives the updated Ticket to a
 * ticket-details callback, or the error to its onException. The request is enclosed by a
 * TicketRepository. run() first lets the base request run and returns without a network call if
 * that recorded an exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketDetailsRequest2 extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Update body sent for ticketId; it is not modified here.
     */
    public final JsonObject query;

    public final String ticketId;

    public final ZDPortalCallback.TicketDetailsCallback callback;

    public TicketDetailsRequest2(TicketRepository repository, HashMap params, ZDPortalCallback portalCallback, JsonObject query, String ticketId, ZDPortalCallback.TicketDetailsCallback callback) {
        repository.super(params, portalCallback);
        this.query = query;
        this.ticketId = ticketId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // No call is enqueued and callback stays silent in this case.
        if (exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Ticket ticket = (Ticket) data;
                callback.onTicketDetailsCallback(ticket);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.updateTicket(query, ticketId, params, portalCallback).enqueue(apiCallback);
    }
}
