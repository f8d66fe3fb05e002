/*
 * Routes the outcome of the accounts fetch to the typed callback held by the originating
 * AccountsRequest: a successful body goes to onAccountsDownloaded and a failure to onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPAccounts;
import com.zoho.desk.asap.api.util.ApiCallback;

public class AccountsResponseHandler extends ApiCallback{

    public final AccountsRequest parent;

    public AccountsResponseHandler(AccountsRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        // The cast throws ClassCastException if the converter produced anything other than
        // ASAPAccounts.
        ASAPAccounts response = (ASAPAccounts)obj;

        parent.accountsCallback.onAccountsDownloaded(response);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.accountsCallback.onException(exception);

    }

}
