/*
 * Loads a list of knowledge-base articles using only the query parameters, with no id in the path.
 * It passes the KBArticlesList or the error to an ArticlesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ArticleListRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.ArticlesCallback callback;

    public ArticleListRepository(ArticleRepository parentRepository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.ArticlesCallback articlesCallback) {
        parentRepository.super(params, callback);
        this.callback = articlesCallback;
    }

    @Override
    public void run() {
        // The base run step goes first. If an exception is left on this request, no call is made.
        // One example is the 403 that AuthTokenCallback sets when a required token fetch fails and
        // it then reruns the request.
        super.run();
        if (exception != null) {
            return;
        }
        Call<KBArticlesList> call = DeskBaseAPIRepository.networkInterface.getArticles(params, authHeader);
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
