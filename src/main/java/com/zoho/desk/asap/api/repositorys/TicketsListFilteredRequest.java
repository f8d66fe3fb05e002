/*
 * Fetches tickets through getFilteredTicketsList and delivers them as a TicketsList to a
 * TicketsCallback. No id is taken, so the query map is the only input besides portalCallback. It
 * matches TicketsListRequest except for the endpoint called.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketsListFilteredRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.TicketsCallback callback;

    public TicketsListFilteredRequest(TicketRepository repository, HashMap<String, String> map, ZDPortalCallback callback, ZDPortalCallback.TicketsCallback detailsCallback) {
        // Binds this inner request to the TicketRepository; the general callback goes to the base.
        repository.super(map, callback);
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getFilteredTicketsList(map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                TicketsList ticketList = (TicketsList) result;
                callback.onTicketsListDownloaded(ticketList);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
