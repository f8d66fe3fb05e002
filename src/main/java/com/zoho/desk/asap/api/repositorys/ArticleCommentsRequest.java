/*
 * Fetches the comments of one article in one locale and delivers them to an
 * ArticleCommentsCallback. run() first runs the base request and stops if error is then set.
 * Otherwise it sends articleId, locale, headers and params to getArticleComments and routes
 * success or failure to the stored typed callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ArticleCommentsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ArticleCommentsRequest extends DeskBaseAPIRepository.ApiRequest {

    public ArticleCommentsRequest(KnowledgeBaseRepository repository, HashMap params, ZDPortalCallback callback, String articleId, String locale, ZDPortalCallback.ArticleCommentsCallback articleCommentsCallback) {
        // repository.super makes the repository the enclosing instance of the inner ApiRequest.
        // The generic callback goes to the base request, while the typed one is kept below.
        repository.super(params, callback);
        this.articleId = articleId;
        this.locale = locale;
        this.articleCommentsCallback = articleCommentsCallback;
    }

    public final String articleId;
    public final String locale;
    public final ZDPortalCallback.ArticleCommentsCallback articleCommentsCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getArticleComments(articleId, locale, headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ArticleCommentsList articleCommentsList = (ArticleCommentsList) result;
                articleCommentsCallback.onCommentsDownloaded(articleCommentsList);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                articleCommentsCallback.onException(exception);
            }
        });

    }
}
