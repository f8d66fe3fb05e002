/*
 * Follows or unfollows a community user by id and signals the outcome to a follow callback. The
 * follow flag is fixed at construction. run() calls the base request first, returns early if it
 * recorded an exception, and otherwise enqueues the chosen call. Success carries no payload, so
 * the same onFollowSuccess fires for both follow and unfollow.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityFollowRequest extends DeskBaseAPIRepository.ApiRequest {

    public final boolean follow;

    public final String userId;

    public final ZDPortalCallback.CommunityFollowCallback callback;

    public CommunityFollowRequest(UserRepository repository, HashMap params, ZDPortalCallback portalCallback, boolean follow, String userId, ZDPortalCallback.CommunityFollowCallback callback) {
        repository.super(params, portalCallback);
        this.follow = follow;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // With an exception set, neither call is made and callback is not notified here.
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onFollowSuccess();
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        // The flag picks between the follow and the unfollow call
        Call<ResponseBody> call = follow ? DeskBaseAPIRepository.networkInterface.followUser(userId, params, portalCallback) : DeskBaseAPIRepository.networkInterface.unfollowUser(userId, params, portalCallback);
        call.enqueue(apiCallback);

    }
}
