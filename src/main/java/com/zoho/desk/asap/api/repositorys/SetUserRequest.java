/*
 * Fetches the signed-in user's profile with auto-provisioning requested. null is handed to the
 * base constructor, so the query holds only portalId and isAutoProvision. SetUserResponseHandler
 * stores or rejects the returned user.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class SetUserRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.SetUserCallback setUserCallback;

    public final DeskBaseAPIRepository repository;

    public SetUserRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.SetUserCallback setUserCallback) {

        repository.super(null, callback);

        this.repository = repository;

        this.setUserCallback = setUserCallback;

    }

    @Override
    public void run() {

        super.run();

        // Added after the base run's merge, so it is present on every send; it is also put when an
        // error follows, which then just returns.
        params.put("isAutoProvision",String.valueOf(true));

        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        DeskBaseAPIRepository.networkInterface.setUserProfile(params,authToken)
                .enqueue(new SetUserResponseHandler(SetUserRequest.this));


    }

}
