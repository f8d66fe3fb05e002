/*
 * Requests community topics through getCommunityTopics, using only the query parameters, and
 * reports a DeskTopicsList or a ZDPortalException to a topics callback. The base request runs
 * first, and if it recorded an exception the method returns without a network call.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityTopicsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityTopicsCallback callback;

    public CommunityTopicsRequest(CommunityRepository repository, HashMap params, ZDPortalCallback portalCallback, ZDPortalCallback.CommunityTopicsCallback callback) {
        repository.super(params, portalCallback);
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
                // This is the same callback method the topics-list request uses, so a caller
                // cannot tell from the callback which endpoint answered.
                DeskTopicsList deskTopicsList = (DeskTopicsList) data;
                callback.onCommunityTopicsDownloaded(deskTopicsList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getCommunityTopics(params, portalCallback).enqueue(apiCallback);
    }
}
