/*
 * Downloads the ticket field definitions and delivers a TicketFieldsList to a ticket-fields
 * callback. The ticket id goes to getTicketFields as the last argument, after the parameter map
 * and portal callback. run() enqueues only if the base run left no exception, and an inline
 * adapter forwards success or error.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class TicketFieldsRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Passed as-is to the network call; whether null is accepted depends on getTicketFields.
     */
    public final String ticketId;

    public final ZDPortalCallback.TicketFieldsCallback  callback;

    public TicketFieldsRequest(TicketRepository repository, HashMap params, ZDPortalCallback portalCallback, String ticketId, ZDPortalCallback.TicketFieldsCallback callback) {
        repository.super(params, portalCallback);
        this.ticketId = ticketId;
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
                TicketFieldsList ticketFieldsList = (TicketFieldsList) data;
                callback.onTicketFieldsDownloaded(ticketFieldsList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getTicketFields(params, portalCallback, ticketId).enqueue(apiCallback);
    }
}
