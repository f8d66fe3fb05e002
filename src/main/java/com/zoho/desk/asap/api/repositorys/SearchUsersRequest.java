/*
 * Searches users by a text and delivers the ASAPUsersList to a UsersCallback. The constructor
 * stores its searchString argument as searchText. run() passes it with headers and params to
 * searchUsers, unless error is non-null after the base run().
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class SearchUsersRequest extends DeskBaseAPIRepository.ApiRequest {

    public SearchUsersRequest(CommunityRepository repository, HashMap params, ZDPortalCallback callback, String searchString, ZDPortalCallback.UsersCallback usersCallback) {
        repository.super(params, callback);
        this.searchText = searchString;
        this.usersCallback = usersCallback;
    }

    public final String searchText;
    public final ZDPortalCallback.UsersCallback usersCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        // The search text is passed as its own argument rather than inside params. Null or empty
        // text is forwarded unchanged, with no check here.
        DeskBaseAPIRepository.networkInterface.searchUsers(searchText, headers, params).enqueue(new ApiCallback() {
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
