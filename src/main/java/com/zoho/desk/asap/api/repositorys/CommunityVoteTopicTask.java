/*
 * Votes for a community topic. run lets the base request run and returns early if
 * zdPortalException was set. Otherwise it enqueues voteTopic with only the topic id, params and
 * authorization. No vote value is sent and the response body is ignored. The result reaches
 * topicVoteCallback as onTopicVoted or onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityVoteTopicTask extends DeskBaseAPIRepository.ApiRequest {

    public final String topicId;
    public final ZDPortalCallback.CommunityVoteTopicCallback topicVoteCallback;

    public CommunityVoteTopicTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String topicId, ZDPortalCallback.CommunityVoteTopicCallback topicVoteCallback) {
        // Binds this inner ApiRequest to the repository, and the repository is not stored.
        repository.super(params, zdPortalCallback);
        this.topicId = topicId;
        this.topicVoteCallback = topicVoteCallback;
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
                topicVoteCallback.onTopicVoted();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                topicVoteCallback.onException(zdPortalException);
            }

        };
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.voteTopic(topicId, params, authorization);
        // enqueue is asynchronous, so the callbacks fire after run returns.
        call.enqueue(callback);
    }
}
