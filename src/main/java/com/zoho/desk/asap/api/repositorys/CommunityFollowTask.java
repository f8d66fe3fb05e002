/*
 * Follows or unfollows a community topic. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it picks an endpoint from the following flag and enqueues
 * it. Success reports onFollowSuccess in both directions, and failure reports onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityFollowTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Read as the current state: true selects unfollowTopic and false selects followTopic.
     */
    public final boolean following;
    public final String topicId;
    public final ZDPortalCallback.CommunityFollowCallback followCallback;

    public CommunityFollowTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, boolean following, String topicId, ZDPortalCallback.CommunityFollowCallback followCallback) {
        repository.super(params, zdPortalCallback);
        this.following = following;
        this.topicId = topicId;
        this.followCallback = followCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<ResponseBody> callback = new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                followCallback.onFollowSuccess();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                followCallback.onException(zdPortalException);
            }

        };
        // Example: following = false makes !following true, so followTopic(topicId, ...) is sent.
        // The shared success callback cannot tell which endpoint ran.
        Call<ResponseBody> call = !following ? DeskBaseAPIRepository.networkInterface.followTopic(topicId, params, authorization) : DeskBaseAPIRepository.networkInterface.unfollowTopic(topicId, params, authorization);
        call.enqueue(callback);
    }
}
