/*
 * Downloads validation rules. run lets the base request run and returns early if zdPortalException
 * was set. Otherwise it enqueues getValidationRules with params and authorization. The parsed
 * ValidationRulesList goes to onValidationRulesDownloaded, and any failure goes to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ValidationRulesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ValidationRulesTask extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ValidationRulesCallback validationRulesCallback;

    public ValidationRulesTask(TicketRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, ZDPortalCallback.ValidationRulesCallback validationRulesCallback) {
        // Binds the inner ApiRequest to the ticket repository through a qualified super call.
        repository.super(params, zdPortalCallback);
        this.validationRulesCallback = validationRulesCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            // On this path no request is sent, and this class does not call
            // validationRulesCallback.
            return;
        }
        ApiCallback<ValidationRulesList> callback = new ApiCallback<ValidationRulesList>() {
            @Override
            public void onSuccess(ValidationRulesList validationRulesList) {
                validationRulesCallback.onValidationRulesDownloaded(validationRulesList);
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                validationRulesCallback.onException(zdPortalException);
            }

        };
        Call<ValidationRulesList> call = DeskBaseAPIRepository.networkInterface.getValidationRules(params, authorization);
        // Asynchronous, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
