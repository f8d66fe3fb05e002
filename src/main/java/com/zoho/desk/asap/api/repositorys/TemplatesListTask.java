/*
 * Downloads the template list. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it enqueues getTemplatesList with params and authorization.
 * The reply arrives as a raw ArrayList and goes unchanged to onTemplatesListDownloaded. Failures
 * go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class TemplatesListTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.TemplatesListCallback templatesListCallback;

    public TemplatesListTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.TemplatesListCallback templatesListCallback) {
        // Qualified super call binding this inner request to the ticket repository.
        repository.super(params, zdPortalCallback);
        this.templatesListCallback = templatesListCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        // Raw ArrayList: element types are not declared, so readers must cast each entry.
        ApiCallback<ArrayList> callback = new ApiCallback<ArrayList>() {
            @Override
            public void onSuccess(ArrayList templates) {
                templatesListCallback.onTemplatesListDownloaded(templates);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                templatesListCallback.onException(zdPortalException);
            }

        };
        Call<ArrayList> call = DeskBaseAPIRepository.networkInterface.getTemplatesList(params, authorization);
        // Enqueued asynchronously, so run returns immediately.
        call.enqueue(callback);
    }
}
