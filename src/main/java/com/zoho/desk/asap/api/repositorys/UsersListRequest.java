/*
 * Fetches a list of users for the given parameters and gives the ASAPUsersList to a users
 * callback. run() lets the base request run, returns if that recorded an exception, and otherwise
 * enqueues getUsers with an inline adapter.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class UsersListRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.UsersCallback callback;

    public UsersListRequest(UserRepository repository, HashMap params, ZDPortalCallback portalCallback, ZDPortalCallback.UsersCallback callback) {
        repository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        // This local is named callback and hides the field, so the adapter reaches the field
        // through UsersListRequest.this.callback.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ASAPUsersList usersList = (ASAPUsersList) data;
                UsersListRequest.this.callback.onUsersDownloaded(usersList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                UsersListRequest.this.callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getUsers(params, portalCallback).enqueue(callback);
    }
}
