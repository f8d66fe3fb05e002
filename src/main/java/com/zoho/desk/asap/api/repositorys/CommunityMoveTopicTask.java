/*
 * Moves a topic into another category. run lets the base request run and stops if that set
 * zdPortalException. Otherwise it wraps the target category id in a small JSON body and enqueues
 * moveTopic for the topic id. The response body is not read: success fires onTopicMoved and
 * failure fires onException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CommunityMoveTopicTask extends DeskBaseAPIRepository.ApiRequest {

    public final String categoryId;
    public final String topicId;
    public final ZDPortalCallback.CommunityMoveTopicCallback moveTopicCallback;

    public CommunityMoveTopicTask(CommunityRepository repository, HashMap<String, String> params, ZDPortalCallback zdPortalCallback, String categoryId, String topicId, ZDPortalCallback.CommunityMoveTopicCallback moveTopicCallback) {
        // Qualified super call binding this inner ApiRequest to the community repository.
        repository.super(params, zdPortalCallback);
        this.categoryId = categoryId;
        this.topicId = topicId;
        this.moveTopicCallback = moveTopicCallback;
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
                moveTopicCallback.onTopicMoved();
            }

            @Override
            public void onFailure(ZDPortalException zdPortalException) {
                moveTopicCallback.onException(zdPortalException);
            }

        };
        // The body holds exactly one property, for example {"categoryId":"42"} when categoryId is
        // "42". Gson's addProperty stores a null categoryId as JSON null.
        JsonObject json = new JsonObject();
        json.addProperty("categoryId", categoryId);
        Call<ResponseBody> call = DeskBaseAPIRepository.networkInterface.moveTopic(topicId, json, params, authorization);
        // Asynchronous, so run returns before either callback fires.
        call.enqueue(callback);
    }
}
