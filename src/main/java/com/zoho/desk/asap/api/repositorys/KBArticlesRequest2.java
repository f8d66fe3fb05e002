/*
 * Fetches knowledge-base articles and passes the KBArticlesList to an ArticlesCallback. The
 * request belongs to a KnowledgeBaseRepository instance through repository.super. run() forwards
 * headers and params to getArticles once the base run() leaves error null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBArticlesRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public KBArticlesRequest2(KnowledgeBaseRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.ArticlesCallback kbArticlesCallback) {
        repository.super(params, callback);
        this.kbArticlesCallback = kbArticlesCallback;
    }

    public final ZDPortalCallback.ArticlesCallback kbArticlesCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getArticles(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                KBArticlesList kbArticlesList = (KBArticlesList) result;
                kbArticlesCallback.onArticlesDownloaded(kbArticlesList);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                // Failures reach only the typed callback here; the generic callback given to the
                // constructor is held by the base request and is not used in this method.
                kbArticlesCallback.onException(exception);
            }
        });

    }
}
