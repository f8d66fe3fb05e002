/*
 * Fetches the portal's accounts for a signed-in user. The repository resolves the portal id and
 * OAuth token first, then run builds the query and enqueues the fetch. The response goes to an
 * AccountsResponseHandler bound to this request.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class AccountsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.AccountsCallback accountsCallback;

    public AccountsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.AccountsCallback accountsCallback) {

        repository.super(params, callback);

        this.accountsCallback = accountsCallback;

    }

    @Override
    public void run() {

        super.run();

        // The base run has already passed this exception to the generic callback, so here it is
        // only logged and the network call is skipped.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        // params now holds portalId plus any caller entries merged in by the base run.
        DeskBaseAPIRepository.networkInterface.fetchAccounts(params,authToken)
                .enqueue(new AccountsResponseHandler(AccountsRequest.this));

    }

}
