/*
 * Fetches the knowledge-base category list and hands the KBCategoriesList to a categories
 * callback, or the error to onException. The constructor names its map hashMap but stores it
 * through the base class as params, which run() passes to getKBCategories once the base run has
 * finished without an exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategoriesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBCategoriesRequest extends DeskBaseAPIRepository.ApiRequest {

    public final ZDPortalCallback.KBCategoriesCallback callback;

    public KBCategoriesRequest(ArticleRepository repository, HashMap hashMap, ZDPortalCallback portalCallback, ZDPortalCallback.KBCategoriesCallback callback) {
        repository.super(hashMap, portalCallback);
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // Returning here means no request is sent and the callback is not notified by this method.
        if(exception != null) {
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                KBCategoriesList kbCategoriesList = (KBCategoriesList) data;
                callback.onKBCategoriesDownloaded(kbCategoriesList);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getKBCategories(params, portalCallback).enqueue(apiCallback);
    }
}
