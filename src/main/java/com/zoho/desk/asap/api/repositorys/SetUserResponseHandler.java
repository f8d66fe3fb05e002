/*
 * Handles the auto-provision profile response. A wrapper with user details is stored in prefUtil
 * and then success is signalled. A wrapper without them becomes an error built from the server
 * message, which is logged and reported before the user is removed. Transport failures are logged
 * and forwarded.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.DeskUserProfileWrapper;
import com.zoho.desk.asap.api.util.ApiCallback;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

public class SetUserResponseHandler extends ApiCallback{

    public final SetUserRequest parent;

    public SetUserResponseHandler(SetUserRequest request){

        parent = request;

    }

    @Override
    public void onSuccess(Object obj) {

        DeskUserProfileWrapper wrapper = (DeskUserProfileWrapper)obj;

        if(wrapper.getUserDetails() != null){

            // Stored before the success callback, so prefs already hold the user when
            // onUserSetSuccess runs.
            parent.repository.prefUtil.setUserPref(wrapper.getUserDetails());

            parent.setUserCallback.onUserSetSuccess();

        }else{

            ZDPortalException invalidUserException = new ZDPortalException(wrapper.getMessage());

            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Invalid user "+wrapper.getMessage());

            parent.setUserCallback.onException(invalidUserException);

            // Runs after the callback has been told of the error.
            ZohoDeskAPIImpl.getInstance(parent.repository.context).removeUser();

        }

    }

    @Override
    public void onFailure(ZDPortalException exception) {

        ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getMessage());

        parent.setUserCallback.onException(exception);

    }

}
