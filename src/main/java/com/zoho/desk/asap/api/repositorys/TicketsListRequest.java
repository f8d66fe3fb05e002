/*
 * Fetches tickets through getTicketsList and delivers them as a TicketsList to a TicketsCallback.
 * run() runs the base first and stops on a recorded exception; otherwise the map and
 * portalCallback go to the call, whose success or failure reaches the stored callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketsListRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.TicketsCallback callback;

    public TicketsListRequest(TicketRepository repository, HashMap<String, String> map, ZDPortalCallback callback, ZDPortalCallback.TicketsCallback detailsCallback) {
        // The general callback goes to the base; detailsCallback receives the list.
        repository.super(map, callback);
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getTicketsList(map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields a TicketsList.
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
