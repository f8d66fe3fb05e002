/*
 * Fetches the comments of one community topic and hands the reply to the comments callback as a
 * List, or passes on the exception. Unlike the other requests, it declares the Call and the List
 * without type arguments.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class CommunityTopicCommentsRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.CommunityTopicCommentsCallback callback;
    public final String topicId;

    public CommunityTopicCommentsRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, String topicId, ZDPortalCallback.CommunityTopicCommentsCallback communityTopicCommentsCallback) {
        parentRepository.super(params, callback);
        this.callback = communityTopicCommentsCallback;
        this.topicId = topicId;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // The raw Call type means the compiler does not check the element type of the reply here.
        Call call = DeskBaseAPIRepository.networkInterface.getCommunityTopicComments(topicId, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The unchecked cast to a raw List passes the elements through without checking
                // their type, so their type is up to the callback.
                List response = (List) object;
                callback.onCommunityTopicCommentsDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
