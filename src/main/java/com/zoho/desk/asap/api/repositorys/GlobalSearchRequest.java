/*
 * Runs a portal-wide search: the caller's parameters plus portalId form the query, and the JSON
 * result goes through GlobalSearchResponseHandler to globalSearchCallback. It is sent without
 * requiring sign-in.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class GlobalSearchRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.GlobalSearchCallback globalSearchCallback;

    public GlobalSearchRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.GlobalSearchCallback globalSearchCallback) {

        repository.super(params, callback);

        this.globalSearchCallback = globalSearchCallback;

    }

    @Override
    public void run() {

        super.run();

        // The error was already delivered to the callback by the base run; this only logs it and
        // stops before the network call.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        // authToken is null when no user is signed in, because executeRequest then runs the
        // request without fetching a token.
        DeskBaseAPIRepository.networkInterface.globalSearch(params,authToken)
                .enqueue(new GlobalSearchResponseHandler(GlobalSearchRequest.this));

    }

}
