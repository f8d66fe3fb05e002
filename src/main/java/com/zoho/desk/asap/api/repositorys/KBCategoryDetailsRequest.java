/*
 * Fetches one knowledge-base category by id and passes it to a KBCategoryCallback, the same
 * callback type used for the category list. run() builds the ApiCallback first. It then enqueues
 * it with categoryId, headers and params on getKBCategoryDetails, but only after the base run()
 * leaves error null.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBCategoryDetailsRequest extends DeskBaseAPIRepository.ApiRequest {

    public KBCategoryDetailsRequest(KnowledgeBaseRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.KBCategoryCallback kbCategoryCallback, String categoryId) {
        repository.super(params, callback);
        this.kbCategoryCallback = kbCategoryCallback;
        this.categoryId = categoryId;
    }

    public final ZDPortalCallback.KBCategoryCallback kbCategoryCallback;
    public final String categoryId;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        // Keeping the handler in a local before the call behaves the same as passing it inline.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                KBCategory kbCategory = (KBCategory) result;
                kbCategoryCallback.onKBCategoryDownloaded(kbCategory);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                kbCategoryCallback.onException(exception);
            }
        };

        DeskBaseAPIRepository.networkInterface.getKBCategoryDetails(categoryId, headers, params).enqueue(apiCallback);

    }
}
