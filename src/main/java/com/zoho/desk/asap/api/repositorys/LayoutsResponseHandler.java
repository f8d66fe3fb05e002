/*
 * Casts a successful layouts response to Layouts and passes it to the LayoutsRequest's callback; a
 * failure is forwarded to the same callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.util.ApiCallback;

public class LayoutsResponseHandler extends ApiCallback{

    public final LayoutsRequest parent;

    public LayoutsResponseHandler(LayoutsRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object responseObject) {

        Layouts response = (Layouts)responseObject;

        parent.layoutsCallback.onLayoutsDownloaded(response);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.layoutsCallback.onException(exception);

    }

}
