/*
 * Fetches an installation id for a signed-in user. null is handed to the base constructor, so the
 * query holds only portalId whatever params the caller gives. The result comes back through
 * InstallationIdResponseHandler.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;

import java.util.HashMap;

public class InstallationIdRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.InstallationIdCallback installationIdCallback;

    public InstallationIdRequest(DeskBaseAPIRepository repository, HashMap<String, String> params, ZDPortalCallback callback, ZDPortalCallback.InstallationIdCallback installationIdCallback) {

        repository.super(null, callback);

        this.installationIdCallback = installationIdCallback;
    }

    @Override
    public void run() {

        super.run();

        // The error has already reached the callback through the base run, so it is only logged
        // and the call is skipped.
        if(exception != null){

            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());

            return ;

        }

        DeskBaseAPIRepository.networkInterface.fetchInstallationId(params,authToken)
                .enqueue(new InstallationIdResponseHandler(InstallationIdRequest.this));

    }

}
