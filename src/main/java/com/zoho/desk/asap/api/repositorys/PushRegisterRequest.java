/*
 * Registers the device for push notifications for a signed-in user. run adds the bare OAuth token
 * as an authtoken parameter, then picks the persistent or normal registration endpoint. Each
 * endpoint receives the matching boolean and a PushRegisterResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class PushRegisterRequest extends DeskBaseAPIRepository.ApiRequest {

    public final boolean persistent;

    public final ZDPortalCallback.PushRegisterCallback pushCallback;

    public PushRegisterRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, boolean persistent, ZDPortalCallback.PushRegisterCallback pushCallback) {

        repository.super(params, callback);

        this.persistent = persistent;

        this.pushCallback = pushCallback;

    }

    @Override
    public void run() {

        super.run();

        // Covers both errors reported by the base run and the 403 set for a user who is not signed
        // in, so the token handling below runs only without an error.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        // Strips the header prefix, so "Zoho-oauthtoken abc" becomes "abc"; a value without that
        // prefix is sent unchanged.
        String authtoken = authToken.replace("Zoho-oauthtoken ","");

        params.put("authtoken", authtoken);

        if(persistent){

            DeskBaseAPIRepository.networkInterface.registerPersistentPush(params,true,authToken)
                    .enqueue(new PushRegisterResponseHandler(PushRegisterRequest.this));

        }else{

            DeskBaseAPIRepository.networkInterface.registerPush(params,false,authToken)
                    .enqueue(new PushRegisterResponseHandler(PushRegisterRequest.this));

        }

    }


}
