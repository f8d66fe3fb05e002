/*
 * Fetches community categories through getCommunityCategoriesByOrg, using only params and the auth
 * header as inputs. It passes the CommunityCategoriesList or the exception to a
 * CommunityCategoriesCallback, and it differs from CommunityCategoriesRepository only in the
 * endpoint called.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

import retrofit2.Call;

public class CommunityCategoriesByOrgRepository extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.CommunityCategoriesCallback callback;

    public CommunityCategoriesByOrgRepository(CommunityRepository parentRepository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.CommunityCategoriesCallback communityCategoriesCallback) {
        parentRepository.super(params, callback);
        this.callback = communityCategoriesCallback;
    }

    @Override
    public void run() {
        // super.run must come before the exception check. When AuthTokenCallback reruns this
        // request after a required fetch fails, the 403 it set makes this method return without
        // calling the endpoint.
        super.run();
        if (exception != null) {
            return;
        }
        Call<CommunityCategoriesList> call = DeskBaseAPIRepository.networkInterface.getCommunityCategoriesByOrg(params, authHeader);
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
