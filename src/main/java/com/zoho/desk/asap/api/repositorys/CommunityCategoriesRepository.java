/*
 * Fetches community categories through getCommunityCategories and returns the
 * CommunityCategoriesList or the error to a CommunityCategoriesCallback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityCategoriesRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityCategoriesCallback callback;

    public CommunityCategoriesRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoriesCallback communityCategoriesCallback) {
        parentRepository.super(params, callback);
        this.callback = communityCategoriesCallback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }
        // Replies from this endpoint and from getCommunityCategoriesByOrg both end in
        // onCommunityCategoriesDownloaded. A callback shared by the two requests therefore cannot
        // tell them apart by the method called.
        Call<CommunityCategoriesList> call = DeskBaseAPIRepository.networkInterface.getCommunityCategories(params, authHeader);
        call.enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                CommunityCategoriesList response = (CommunityCategoriesList) object;
                callback.onCommunityCategoriesDownloaded(response);
            }

            @Override
            public void onFailure(ZDPortalException zdPE) {
                callback.onException(zdPE);
            }
        });

    }
}
