/*
 * Fetches the signed-in user's details. null is handed to the base constructor, so the query holds
 * only portalId. The profile returns through UserDetailsResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class UserDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.UserDetailsCallback userDetailsCallback;

    public UserDetailsRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.UserDetailsCallback userDetailsCallback) {

        repository.super(null, callback);

        this.userDetailsCallback = userDetailsCallback;

    }

    @Override
    public void run() {

        super.run();

        // Already reported to the callback by the base run; this logs it and skips the fetch.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        DeskBaseAPIRepository.networkInterface.fetchUserDetails(params,authToken)
                .enqueue(new UserDetailsResponseHandler(UserDetailsRequest.this));

    }

}
