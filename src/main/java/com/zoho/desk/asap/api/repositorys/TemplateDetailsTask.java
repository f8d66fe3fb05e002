/*
 * Downloads details for one template. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it enqueues getTemplateDetails with the template id. The
 * reply arrives as a raw HashMap with no typed model and is passed as is to
 * onTemplateDetailsDownloaded. Failures go to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class TemplateDetailsTask extends DeskBaseAPIRepository.ApiRequest {

    public final String templateId;
    public final ZDPortalCallback.TemplatesDetailsCallback templateDetailsCallback;

    public TemplateDetailsTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String templateId, ZDPortalCallback.TemplatesDetailsCallback templateDetailsCallback) {
        // Qualified super call binding this inner request to the ticket repository.
        repository.super(params, zdPortalCallback);
        this.templateId = templateId;
        this.templateDetailsCallback = templateDetailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        // Raw HashMap: keys and values are untyped, so whoever reads them must cast.
        ApiCallback<HashMap> callback = new ApiCallback<HashMap>() {
            @Override
            public void onSuccess(HashMap hashMap) {
                templateDetailsCallback.onTemplateDetailsDownloaded(hashMap);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                templateDetailsCallback.onException(zdPortalException);
            }

        };
        Call<HashMap> call = DeskBaseAPIRepository.networkInterface.getTemplateDetails(templateId, params, authorization);
        // Asynchronous, so the callbacks fire after run returns.
        call.enqueue(callback);
    }
}
