/*
 * Follows or unfollows one community topic, depending on a flag fixed at construction. Both
 * outcomes go to the same CommunityFollowCallback, either as a no-argument success or as an
 * exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityFollowRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.CommunityFollowCallback callback;
    public final String topicId;
    /**
     * This flag chooses the endpoint in run and cannot change after construction, so a separate
     * request object is needed for each direction.
     */
    public final boolean unfollow;

    public CommunityFollowRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, boolean unfollow, String topicId, ZDPortalCallback.CommunityFollowCallback communityFollowCallback) {
        parentRepository.super(params, callback);
        this.unfollow = unfollow;
        this.topicId = topicId;
        this.callback = communityFollowCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // For example, unfollow true with topicId "t1" calls unfollowTopic("t1", params,
        // authHeader), and unfollow false calls followTopic with the same arguments.
        Call<ResponseBody> call = unfollow ? DeskBaseAPIRepository.networkInterface.unfollowTopic(topicId, params, authHeader) : DeskBaseAPIRepository.networkInterface.followTopic(topicId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // Both directions report onFollowSuccess, so the callback has to remember which
                // action it asked for.
                callback.onFollowSuccess();
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
