/*
 * Sends a vote for an article. run lets the base request run and returns early if that left
 * zdPortalException set. Otherwise it enqueues updateArticleVote with the article id, vote value,
 * params and authorization. Success calls onArticleUpdated, and failure passes the exception to
 * voteCallback.onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ArticleUpdateVoteTask extends DeskBaseAPIRepository.ApiRequest {

    public final String articleId;
    public final String vote;
    public final ZDPortalCallback.ArticleUpdateVoteCallback voteCallback;

    public ArticleUpdateVoteTask(ArticleRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String articleId, String vote, ZDPortalCallback.ArticleUpdateVoteCallback voteCallback) {
        // The qualified super call ties this inner ApiRequest to the given repository, and the
        // repository itself is not stored.
        repository.super(params, zdPortalCallback);
        this.articleId = articleId;
        this.vote = vote;
        this.voteCallback = voteCallback;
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
                voteCallback.onArticleUpdated();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                voteCallback.onException(zdPortalException);
            }

        };
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.updateArticleVote(articleId, vote, params, authorization);
        // enqueue returns at once, and exactly one of the two callbacks above runs later with the
        // result.
        call.enqueue(callback);
    }
}
