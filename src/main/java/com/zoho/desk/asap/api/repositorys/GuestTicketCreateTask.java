/*
 * Creates a ticket as a guest. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it enqueues createGuestTicket with the ticket JSON and
 * params. The created Ticket goes to onGuestTicketCreated, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class GuestTicketCreateTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Used unchanged as the request body.
     */
    public final JsonObject ticketObject;
    public final ZDPortalCallback.CreateGuestTicketCallback guestTicketCallback;

    public GuestTicketCreateTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, JsonObject ticketObject, ZDPortalCallback.CreateGuestTicketCallback guestTicketCallback) {
        // Qualified super call binding this inner request to the ticket repository.
        repository.super(params, zdPortalCallback);
        this.ticketObject = ticketObject;
        this.guestTicketCallback = guestTicketCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            // The base run and this check gate the guest request just as they gate every other
            // task.
            return;
        }
        ApiCallback<Ticket> callback = new ApiCallback<Ticket>() {
            @Override
            public void onSuccess(Ticket tktCreationResponse) {
                guestTicketCallback.onGuestTicketCreated(tktCreationResponse);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                guestTicketCallback.onException(zdPortalException);
            }

        };
        // Guest tickets are created without the authorization header
        Call<Ticket> call = DeskBaseAPIRepository.networkInterface.createGuestTicket(ticketObject, params);
        // Asynchronous, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
