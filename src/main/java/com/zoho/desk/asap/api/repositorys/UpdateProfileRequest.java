/*
 * Sends a profile update for a signed-in user. The map given as profileParams becomes the JSON
 * body via mapToJson. null is handed to the base constructor, so the query holds only portalId.
 * The updated profile returns through UpdateProfileResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class UpdateProfileRequest extends DeskBaseAPIRepository.ApiRequest {

    public final HashMap profileParams;

    public final ZDPortalCallback.UserDetailsCallback userDetailsCallback;

    public final DeskBaseAPIRepository repository;

    public UpdateProfileRequest (DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, HashMap profileParams, ZDPortalCallback.UserDetailsCallback userDetailsCallback) {

        repository.super(null, callback);

        this.repository = repository;

        this.profileParams = profileParams;

        this.userDetailsCallback = userDetailsCallback;

    }

    @Override
    public void run() {

        super.run();

        // The base run has delivered this error already; logging and returning skips the update
        // call.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        // The body is converted at send time, so changes made to profileParams before run are
        // included.
        DeskBaseAPIRepository.networkInterface.updateUserProfile(repository.mapToJson(profileParams),params,authToken)
                .enqueue(new UpdateProfileResponseHandler( UpdateProfileRequest.this));

    }

}
