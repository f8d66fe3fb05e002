/*
 * Deletes one community topic by id. It tells the delete callback only that the delete finished,
 * or passes on the exception, and the reply body is never read.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityDeleteTopicRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityDeleteTopicCallback callback;
    public final String topicId;

    /**
     * The generic callback goes to the base request, and the typed CommunityDeleteTopicCallback is
     * the one run reports to.
     */
    public CommunityDeleteTopicRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, String topicId, ZDPortalCallback.CommunityDeleteTopicCallback communityDeleteTopicCallback) {
        parentRepository.super(params, callback);
        this.callback = communityDeleteTopicCallback;
        this.topicId = topicId;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.deleteCommunityTopic(topicId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // onTopicDeleted takes no arguments, so the object given to onSuccess is dropped.
                callback.onTopicDeleted();
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
