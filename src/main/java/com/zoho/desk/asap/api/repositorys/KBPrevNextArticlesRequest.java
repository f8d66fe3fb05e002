/*
 * Fetches a KBPrevNextArticlesList for an article id and a category id and hands it to a
 * KBPrevNextArticlesCallback. Both ids are stored at construction. They are sent with headers and
 * params to getPrevNextArticles once super.run() returns with error still null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBPrevNextArticlesRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * articleId comes before categoryId here and in the getPrevNextArticles call. Both are
     * Strings, so swapping them at a call site compiles but sends the ids in the wrong roles.
     */
    public KBPrevNextArticlesRequest(KnowledgeBaseRepository repository, HashMap params, ZDPortalCallback callback, String articleId, String categoryId, ZDPortalCallback.KBPrevNextArticlesCallback kbPrevNextArticlesCallback) {
        repository.super(params, callback);
        this.articleId = articleId;
        this.categoryId = categoryId;
        this.kbPrevNextArticlesCallback = kbPrevNextArticlesCallback;
    }

    public final String articleId;
    public final String categoryId;
    public final ZDPortalCallback.KBPrevNextArticlesCallback kbPrevNextArticlesCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getPrevNextArticles(articleId, categoryId, headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                KBPrevNextArticlesList kbPrevNextArticlesList = (KBPrevNextArticlesList) result;
                kbPrevNextArticlesCallback.onArticlesDownloaded(kbPrevNextArticlesList);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                kbPrevNextArticlesCallback.onException(exception);
            }
        });

    }
}
