/*
 * Casts a successful preferences response to HCPreferences and passes it to the originating
 * request's hcPrefCallback; failures go to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.util.ApiCallback;

public class HCPrefResponseHandler extends ApiCallback{

    public final HCPrefRequest parent;

    public HCPrefResponseHandler(HCPrefRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object data) {

        HCPreferences response = (HCPreferences)data;

        parent.hcPrefCallback.onHCPrefDownloaded(response);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.hcPrefCallback.onException(exception);

    }

}
