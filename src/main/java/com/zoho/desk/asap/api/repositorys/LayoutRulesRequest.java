/*
 * Fetches layout rules as a LayoutRulesList and passes them to a LayoutRulesCallback. No id is
 * taken; the query map and portalCallback are the only inputs to getLayoutRules, which is enqueued
 * only if super.run() left no exception.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.LayoutRulesList;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class LayoutRulesRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.LayoutRulesCallback callback;

    public LayoutRulesRequest(TicketRepository repository, HashMap<String, String> map, ZDPortalCallback callback, ZDPortalCallback.LayoutRulesCallback detailsCallback) {
        // The general callback goes to the base; detailsCallback receives the rules.
        repository.super(map, callback);
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getLayoutRules(map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields a LayoutRulesList.
                LayoutRulesList layoutRulesResult = (LayoutRulesList) result;
                callback.onLayoutRulesDownloaded(layoutRulesResult);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
