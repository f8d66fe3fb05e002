/*
 * Fetches the articles of one category in one language and delivers a KBArticlesList to an
 * ArticlesCallback. The unfiltered article list uses the same callback type, so one caller
 * implementation can handle both replies.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ArticlesByCategoryRepository extends DeskBaseAPIRepository.ApiRequest {
    public final String language;
    public final ZDPortalCallback.ArticlesCallback callback;
    public final String categoryId;

    public ArticlesByCategoryRepository(ArticleRepository parentRepository, HashMap params, ZDPortalCallback callback, String categoryId, String language, ZDPortalCallback.ArticlesCallback articlesCallback) {
        parentRepository.super(params, callback);
        this.callback = articlesCallback;
        this.categoryId = categoryId;
        this.language = language;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // categoryId and language travel ahead of params. When AuthTokenCallback ran this request
        // after a successful fetch, authHeader holds "Zoho-oauthtoken " followed by the fetched
        // token.
        Call<KBArticlesList> call = DeskBaseAPIRepository.networkInterface.getArticlesByCategory(categoryId, language, params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                KBArticlesList response = (KBArticlesList) object;
                callback.onArticlesDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });
    }
}
