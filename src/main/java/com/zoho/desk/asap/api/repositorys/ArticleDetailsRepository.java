/*
 * Requests one knowledge-base article by id and language, then hands the parsed KBArticle or the
 * failure to the article-details callback. The Retrofit call is enqueued, so that callback fires
 * asynchronously after run has returned.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ArticleDetailsRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String language;
    public final ZDPortalCallback.ArticleDetailsCallback callback;
    public final String articleId;

    public ArticleDetailsRepository(ArticleRepository parentRepository, HashMap params, ZDPortalCallback callback, String articleId, String language, ZDPortalCallback.ArticleDetailsCallback articleDetailsCallback) {
        // ApiRequest is an inner class of DeskBaseAPIRepository, so the parent repository supplies
        // its enclosing instance. The generic callback goes to the base request, and the typed one
        // is kept in this class.
        parentRepository.super(params, callback);
        this.callback = articleDetailsCallback;
        this.articleId = articleId;
        this.language = language;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        Call<KBArticle> call = DeskBaseAPIRepository.networkInterface.getArticleDetails(articleId, language, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                KBArticle response = (KBArticle) object;
                callback.onArticleDetailsDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });
    }
}
