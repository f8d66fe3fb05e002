/*
 * Downloads one community category by id and delivers it to a CommunityCategoryCallback. run()
 * runs the base request, returns early if that recorded an exception, and otherwise enqueues
 * getCommunityCategory with the id, query map and portalCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class CommunityCategoryRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String categoryId;

    public final ZDPortalCallback.CommunityCategoryCallback callback;

    public CommunityCategoryRequest(CommunityRepository repository, HashMap<String, String> map,
                             ZDPortalCallback callback, String categoryId,
                             ZDPortalCallback.CommunityCategoryCallback detailsCallback) {

        // Qualified super call: ApiRequest is an inner class, so the CommunityRepository instance
        // becomes its enclosing object.
        repository.super(map, callback);
        this.categoryId = categoryId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback method runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getCommunityCategory(categoryId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields a CommunityCategory; another type would throw
                // ClassCastException.
                CommunityCategory category = (CommunityCategory) result;
                callback.onCommunityCategoryDownloaded(category);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
