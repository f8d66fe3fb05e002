/*
 * Casts the response to an update to DeskUserProfile and passes it to the UpdateProfileRequest's
 * userDetailsCallback; failures are forwarded to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.util.ApiCallback;

public class UpdateProfileResponseHandler extends ApiCallback{

    public final UpdateProfileRequest parent;

    public UpdateProfileResponseHandler(UpdateProfileRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        DeskUserProfile response = (DeskUserProfile)obj;

        parent.userDetailsCallback.onUserDetailsSuccess(response);

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        parent.userDetailsCallback.onException(exception);

    }

}
