/*
 * Searches articles scoped by a category id and returns the matching KBArticlesList through an
 * ArticlesCallback. Apart from categoryId, every input to the search is carried in params.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class ArticlesSearchRepository extends DeskBaseAPIRepository.ApiRequest {
    public final ZDPortalCallback.ArticlesCallback callback;
    public final String categoryId;

    /**
     * The parent is a CommunityRepository here, while the other article requests are built from an
     * ArticleRepository. Either works, because only an enclosing DeskBaseAPIRepository instance is
     * needed for the super call.
     */
    public ArticlesSearchRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, String categoryId, ZDPortalCallback.ArticlesCallback articlesCallback) {
        parentRepository.super(params, callback);
        this.callback = articlesCallback;
        this.categoryId = categoryId;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        Call<KBArticlesList> call = DeskBaseAPIRepository.networkInterface.searchArticles(categoryId, params, authHeader);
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
