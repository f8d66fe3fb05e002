/*
 * Fetches the users of one department and delivers the ASAPUsersList to a UsersCallback, or sends
 * failures to that callback's onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class UsersRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.UsersCallback callback;
    public final String departmentId;

    /**
     * The department id and the typed callback are stored for run. params and the generic callback
     * go to the base request, with the CommunityRepository as the enclosing instance.
     */
    public UsersRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, String departmentId, ZDPortalCallback.UsersCallback usersCallback) {
        parentRepository.super(params, callback);
        this.departmentId = departmentId;
        this.callback = usersCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // departmentId is passed unchecked, ahead of params and the auth header.
        Call<ASAPUsersList> call = DeskBaseAPIRepository.networkInterface.getUsers(departmentId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                ASAPUsersList response = (ASAPUsersList) object;
                callback.onUsersDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
