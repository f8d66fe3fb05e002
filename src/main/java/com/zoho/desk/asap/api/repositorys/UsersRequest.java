/*
 * Loads users into an ASAPUsersList for a UsersCallback, the same callback and result type as the
 * user search request but with no search text. run() forwards only headers and params to getUsers
 * once the base run() leaves error null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class UsersRequest extends DeskBaseAPIRepository.ApiRequest {

    public UsersRequest(CommunityRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.UsersCallback usersCallback) {
        repository.super(params, callback);
        this.usersCallback = usersCallback;
    }

    public final ZDPortalCallback.UsersCallback usersCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        // With no text argument, any selection of users has to come from params or headers.
        DeskBaseAPIRepository.networkInterface.getUsers(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ASAPUsersList asapUsersList = (ASAPUsersList) result;
                usersCallback.onUsersDownloaded(asapUsersList);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                usersCallback.onException(exception);
            }
        });

    }
}
