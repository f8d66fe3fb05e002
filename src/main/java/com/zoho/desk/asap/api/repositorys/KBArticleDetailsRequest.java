/*
 * Fetches the details of a knowledge-base article and gives the resulting KBArticle to an
 * article-details callback. No article id is stored here; the network call receives only the
 * parameter map and the portal callback. run() makes the call only when the base run left no
 * exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBArticleDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.ArticleDetailsCallback callback;

    public KBArticleDetailsRequest(ArticleRepository repository, HashMap hashMap, ZDPortalCallback portalCallback, ZDPortalCallback.ArticleDetailsCallback callback) {
        repository.super(hashMap, portalCallback);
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
                // A payload of another type makes this cast throw ClassCastException.
                KBArticle kbArticle = (KBArticle) data;
                callback.onArticleDetailsDownloaded(kbArticle);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getArticleDetails(params, portalCallback).enqueue(apiCallback);
    }
}
