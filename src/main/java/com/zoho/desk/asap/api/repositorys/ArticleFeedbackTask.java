/*
 * Posts feedback for one article as a network request. The constructor stores the article id,
 * session id, feedback map and result callback. run first lets the base request run and stops if
 * that left zdPortalException set. Otherwise it turns the map into JSON through the owning
 * repository's mapToJson and enqueues the call, so the outcome reaches feedbackCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ArticleFeedbackTask extends DeskBaseAPIRepository.ApiRequest {

    /**
     * Kept only because run needs this repository's mapToJson to build the request body.
     */
    public final ArticleRepository repository;
    public final String articleId;
    public final String sessionId;
    public final HashMap feedbackMap;
    public final ZDPortalCallback.ArticleFeedbackCallback feedbackCallback;

    public ArticleFeedbackTask(ArticleRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String articleId, String sessionId, HashMap feedbackMap, ZDPortalCallback.ArticleFeedbackCallback feedbackCallback) {
        // ApiRequest is an inner class of DeskBaseAPIRepository, so this qualified super call
        // binds the new request to the given repository instance.
        repository.super(params, zdPortalCallback);
        this.repository = repository;
        this.articleId = articleId;
        this.sessionId = sessionId;
        this.feedbackMap = feedbackMap;
        this.feedbackCallback = feedbackCallback;
    }

    @Override
    public void run() {
        super.run();
        if (zdPortalException != null) {
            return;
        }
        ApiCallback<ResponseBody> callback = new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                feedbackCallback.onFeedbackPosted();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                feedbackCallback.onException(zdPortalException);
            }

        };
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.postArticleFeedback(articleId, sessionId, repository.mapToJson(feedbackMap), params, authorization);
        // enqueue is asynchronous, so run returns before onFeedbackPosted or onException fires.
        call.enqueue(callback);
    }
}
