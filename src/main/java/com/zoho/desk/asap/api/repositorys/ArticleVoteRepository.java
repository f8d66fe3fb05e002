/*
 * Records a vote on one article in a given language. It reports only completion or an exception to
 * the vote callback and returns no data.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ArticleVoteRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ArticleUpdateVoteCallback callback;
    public final String articleId;
    public final String language;

    /**
     * The id and language are kept for the request path, and params goes to the base request. run
     * later reads params back through the inherited field.
     */
    public ArticleVoteRepository(ArticleRepository parentRepository, HashMap params, ZDPortalCallback callback, String articleId, String language, ZDPortalCallback.ArticleUpdateVoteCallback articleUpdateVoteCallback) {
        parentRepository.super(params, callback);
        this.articleId = articleId;
        this.callback = articleUpdateVoteCallback;
        this.language = language;
    }


    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // The reply is requested as a raw ResponseBody, and nothing in it is read. Reaching
        // onSuccess is the whole result.
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.updateArticleVote(articleId,language, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // onArticleUpdated takes no arguments, so the object given to onSuccess is
                // dropped.
                callback.onArticleUpdated();
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });
    }
}
