/*
 * Loads a list of community topics and delivers it as a DeskTopicsList to a
 * CommunityTopicsCallback. After the base request's run(), a non-null error ends the call.
 * Otherwise getCommunityTopics is called with headers and params, and its ApiCallback forwards
 * either the result or the ZDPortalException.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityTopicsRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public CommunityTopicsRequest2(CommunityRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicsCallback communityTopicsCallback) {
        repository.super(params, callback);
        this.communityTopicsCallback = communityTopicsCallback;
    }

    public final ZDPortalCallback.CommunityTopicsCallback communityTopicsCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getCommunityTopics(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Results are cast to DeskTopicsList rather than a community-specific type; any
                // other non-null type throws ClassCastException here.
                DeskTopicsList deskTopicsList = (DeskTopicsList) result;
                communityTopicsCallback.onCommunityTopicsDownloaded(deskTopicsList);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                communityTopicsCallback.onException(exception);
            }
        });

    }
}
