/*
 * Forwards the installation-id response, cast to a raw HashMap, to the typed callback of its
 * InstallationIdRequest, and passes failures to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class InstallationIdResponseHandler extends ApiCallback{

    public final InstallationIdRequest parent;

    public InstallationIdResponseHandler(InstallationIdRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        HashMap result = (HashMap)obj;

        parent.installationIdCallback.onInstallationIdDownloaded(result);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.installationIdCallback.onException(exception);

    }

}
