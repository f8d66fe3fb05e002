/*
 * Fetches one ticket by id and passes it to a TicketDetailsCallback. run() runs the base request
 * first; a recorded exception ends it, otherwise getTicketDetails is enqueued with the id, map and
 * portalCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketDetailsRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String ticketId;

    public final ZDPortalCallback.TicketDetailsCallback callback;

    public TicketDetailsRequest(TicketRepository repository, HashMap<String, String> map, ZDPortalCallback callback, String ticketId, ZDPortalCallback.TicketDetailsCallback detailsCallback) {
        // Qualified super call binding this inner ApiRequest to the TicketRepository;
        // detailsCallback is kept apart from the base's general callback.
        repository.super(map, callback);
        this.ticketId = ticketId;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketDetails(ticketId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields a Ticket.
                Ticket ticket = (Ticket) result;
                callback.onTicketDetailsCallback(ticket);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
