/*
 * Casts the fetched profile to DeskUserProfile and passes it to the UserDetailsRequest's callback;
 * on failure the exception goes to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.util.ApiCallback;

public class UserDetailsResponseHandler extends ApiCallback{

    public final UserDetailsRequest parent;

    public UserDetailsResponseHandler(UserDetailsRequest request){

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
