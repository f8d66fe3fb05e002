/*
 * Fetches the portal's layouts with the caller's parameters plus portalId, without requiring
 * sign-in. The response goes through LayoutsResponseHandler to layoutsCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class LayoutsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.LayoutsCallback layoutsCallback;

    public LayoutsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.LayoutsCallback layoutsCallback) {

        repository.super(params, callback);

        this.layoutsCallback = layoutsCallback;

    }

    @Override
    public void run() {

        super.run();

        // The base run has already reported this error to the callback; here it is logged and the
        // fetch is not sent.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        DeskBaseAPIRepository.networkInterface.fetchLayouts(params,authToken)
                .enqueue(new LayoutsResponseHandler(LayoutsRequest.this));

    }


}
