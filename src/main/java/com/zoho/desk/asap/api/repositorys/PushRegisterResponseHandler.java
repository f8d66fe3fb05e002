/*
 * Signals a completed push registration to the PushRegisterRequest's callback without reading the
 * response body, and forwards any failure to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import okhttp3.ResponseBody;

public class PushRegisterResponseHandler extends ApiCallback{

    public final PushRegisterRequest parent;

    public PushRegisterResponseHandler(PushRegisterRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        ResponseBody response = (ResponseBody)obj;

        parent.pushCallback.onPushRegistered();

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.pushCallback.onException(exception);

    }

}
