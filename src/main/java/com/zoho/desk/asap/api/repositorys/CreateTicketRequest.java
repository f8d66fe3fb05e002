/*
 * Creates a ticket from a JSON body and passes the created Ticket to a CreateTicketCallback. After
 * super.run(), a recorded exception stops the request before createTicket is enqueued; otherwise
 * success delivers the cast Ticket and failure delivers the ZDPortalException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CreateTicketRequest extends DeskBaseAPIRepository.ApiRequest{

    public final JsonObject requestBody;

    public final ZDPortalCallback.CreateTicketCallback callback;

    public CreateTicketRequest(TicketRepository repository, HashMap<String, String> map, ZDPortalCallback callback, JsonObject requestBody, ZDPortalCallback.CreateTicketCallback detailsCallback) {
        // Binds this inner request to the TicketRepository; the body is stored by reference, so
        // changes made to it before run() are what gets sent.
        repository.super(map, callback);
        this.requestBody = requestBody;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.createTicket(requestBody, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Ticket ticket = (Ticket) result;
                callback.onTicketCreated(ticket);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
