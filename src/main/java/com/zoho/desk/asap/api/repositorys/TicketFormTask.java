/*
 * Downloads one ticket form. run lets the base request run and returns early if zdPortalException
 * was set. Otherwise it enqueues getTicketForm for formId. The parsed TicketForm goes to
 * onTicketFormDownloaded, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class TicketFormTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Passed to getTicketForm unchanged; not checked for null or empty here.
     */
    public final String formId;
    public final ZDPortalCallback.TicketFormCallback ticketFormCallback;

    public TicketFormTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String formId, ZDPortalCallback.TicketFormCallback ticketFormCallback) {
        // Qualified super call binding this inner request to the ticket repository.
        repository.super(params, zdPortalCallback);
        this.formId = formId;
        this.ticketFormCallback = ticketFormCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<TicketForm> callback = new ApiCallback<TicketForm>() {
            @Override
            public void onSuccess(TicketForm ticketForm) {
                ticketFormCallback.onTicketFormDownloaded(ticketForm);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                ticketFormCallback.onException(zdPortalException);
            }

        };
        // The form id comes last, after params and authorization, which is the order getTicketForm
        // takes its arguments.
        Call<TicketForm> call = DeskBaseAPIRepository.networkInterface.getTicketForm(params, authorization, formId);
        call.enqueue(callback);
    }
}
