/*
 * Fetches a list of community topics for the given query parameters and delivers it as a
 * DeskTopicsList to a topics callback. run() lets the base request run first and only enqueues the
 * asynchronous call when no exception was recorded. An inline adapter casts the payload and
 * forwards it, or forwards the error.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityTopicsListRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback callback;

    public CommunityTopicsListRequest(CommunityRepository repository, HashMap params, ZDPortalCallback portalCallback, ZDPortalCallback.CommunityTopicsCallback callback) {
        repository.super(params, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast throws ClassCastException if the payload is not a DeskTopicsList.
                DeskTopicsList deskTopicsList = (DeskTopicsList) data;
                callback.onCommunityTopicsDownloaded(deskTopicsList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getCommunityTopicsList(params, portalCallback).enqueue(apiCallback);
    }
}
