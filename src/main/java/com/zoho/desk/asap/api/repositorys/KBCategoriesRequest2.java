/*
 * Fetches knowledge-base categories into a KBCategory and hands it to a KBCategoryCallback. run()
 * lets the base request run and returns if error is set. It then calls getKBCategories with
 * headers and params and routes the outcome to the callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class KBCategoriesRequest2 extends DeskBaseAPIRepository.ApiRequest {

    public KBCategoriesRequest2(KnowledgeBaseRepository repository, HashMap params, ZDPortalCallback callback, ZDPortalCallback.KBCategoryCallback kbCategoryCallback) {
        repository.super(params, callback);
        this.kbCategoryCallback = kbCategoryCallback;
    }

    public final ZDPortalCallback.KBCategoryCallback kbCategoryCallback;

    @Override
    public void run() {
        super.run();
        if(error!=null){
            return;
        }

        DeskBaseAPIRepository.networkInterface.getKBCategories(headers, params).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The whole category response arrives as one KBCategory object; the cast fails
                // with ClassCastException for any other non-null type.
                KBCategory kbCategory = (KBCategory) result;
                kbCategoryCallback.onKBCategoryDownloaded(kbCategory);
            }

            @Override
            public void onFailure(ZDPortalException exception) {
                kbCategoryCallback.onException(exception);
            }
        });

    }
}
