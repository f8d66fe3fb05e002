/*
 * Downloads one community user's profile by user id and hands the ASAPCommunityUser to a user
 * callback, or the error to its onException. run() depends on the base run having left no
 * exception; only then is the call enqueued, and the result arrives asynchronously.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityUserRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String userId;

    public final ZDPortalCallback.CommunityUserCallback callback;

    public CommunityUserRequest(UserRepository repository, HashMap params, ZDPortalCallback portalCallback, String userId, ZDPortalCallback.CommunityUserCallback callback) {
        // Qualified super call: ApiRequest is an inner class, so a UserRepository instance must
        // enclose it.
        repository.super(params, portalCallback);
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ASAPCommunityUser asapCommunityUser = (ASAPCommunityUser) data;
                callback.onUserDownloaded(asapCommunityUser);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getCommunityUser(userId, params, portalCallback).enqueue(apiCallback);
    }
}
