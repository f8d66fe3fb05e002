/*
 * Loads community categories and passes them to a CommunityCategoryCallback. The constructor ties
 * the request to a CommunityRepository instance. run() lets the base request run and returns early
 * when error is non-null. Otherwise it calls getCommunityCategories with only headers and params,
 * so every query value must travel in those two.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityCategoryRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public CommunityCategoryRequest2(CommunityRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoryCallback communityCategoryCallback) {
        repository.super(params, callback);
        this.communityCategoryCallback = communityCategoryCallback;
    }

    public final ZDPortalCallback.CommunityCategoryCallback communityCategoryCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getCommunityCategories(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the response is a CommunityCategory; a null result passes
                // through to the callback unchanged.
                CommunityCategory communityCategory = (CommunityCategory) result;
                communityCategoryCallback.onCommunityCategoryDownloaded(communityCategory);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                communityCategoryCallback.onException(exception);
            }
        });

    }
}
