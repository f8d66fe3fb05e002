/*
 * Lists knowledge-base articles for the given parameters and hands the KBArticlesList to an
 * articles callback. The includeChildren flag is fixed at construction and is passed to
 * getArticles as its own argument, not through the parameter map. run() enqueues only when the
 * base run recorded no exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBArticlesRequest extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Forwarded unchanged to getArticles; what it selects is decided by the network interface.
     */
    public final boolean   includeChildren;

    public final ZDPortalCallback.ArticlesCallback callback;

    public KBArticlesRequest(ArticleRepository repository, HashMap params, ZDPortalCallback portalCallback, boolean includeChildren, ZDPortalCallback.ArticlesCallback callback) {
        repository.super(params, portalCallback);
        this.includeChildren = includeChildren;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                KBArticlesList kbArticlesList = (KBArticlesList) data;
                callback.onArticlesDownloaded(kbArticlesList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getArticles(params, includeChildren, portalCallback).enqueue(apiCallback);
    }
}
