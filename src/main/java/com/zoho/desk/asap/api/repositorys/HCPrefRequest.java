/*
 * Fetches help-center preferences. It keeps the repository so that the help-center id is read from
 * prefUtil at run time rather than at construction. The result goes through HCPrefResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class HCPrefRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.HCPrefCallback hcPrefCallback;

    public final DeskBaseAPIRepository repository;

    public HCPrefRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.HCPrefCallback hcPrefCallback) {

        repository.super(params, callback);

        this.repository = repository;

        this.hcPrefCallback = hcPrefCallback;

    }

    @Override
    public void run() {

        super.run();

        // The base run has reported this error already; logging and returning keeps the fetch from
        // being sent.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        // The help-center id goes as its own argument, separate from the query params map.
        DeskBaseAPIRepository.networkInterface.fetchHcPreferences(repository.prefUtil.getHCId(),params,authToken)
                .enqueue(new HCPrefResponseHandler(HCPrefRequest.this));

    }

}
