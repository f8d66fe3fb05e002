/*
 * Hands the search result, as a raw JsonObject, to the GlobalSearchRequest's typed callback on
 * success, and forwards the exception to the same callback's onException on failure.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

public class GlobalSearchResponseHandler extends ApiCallback{

    public final GlobalSearchRequest parent;

    public GlobalSearchResponseHandler(GlobalSearchRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        JsonObject response = (JsonObject)obj;

        parent.globalSearchCallback.onSearchCompleted(response);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.globalSearchCallback.onException(exception);

    }

}
