/*
 * Loads the details of a community topic and hands them to a CommunityTopicDetailsCallback. No
 * topic id is stored, so any topic selector can only come from headers or params. run() forwards
 * both to getCommunityTopicDetails after the base request runs, and only when error stays null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityTopicDetailsRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public CommunityTopicDetailsRequest2(CommunityRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityTopicDetailsCallback communityTopicDetailsCallback) {
        repository.super(params, callback);
        this.communityTopicDetailsCallback = communityTopicDetailsCallback;
    }

    public final ZDPortalCallback.CommunityTopicDetailsCallback communityTopicDetailsCallback;

    @Override
    public void run() {
        // super.run() must come first because error is read only after it returns. A non-null
        // value means nothing is enqueued and no typed callback is called from here.
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getCommunityTopicDetails(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                CommunityTopic communityTopic = (CommunityTopic) result;
                communityTopicDetailsCallback.onCommunityTopicDetailsDownloaded(communityTopic);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                communityTopicDetailsCallback.onException(exception);
            }
        });

    }
}
