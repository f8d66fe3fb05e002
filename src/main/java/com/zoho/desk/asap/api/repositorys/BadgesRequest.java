/*
 * Fetches a user's badges and delivers them to a BadgesCallback. run() lets the base request run
 * first and, only if that leaves no exception, enqueues the badges call, sending the result or the
 * failure to the stored callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPBadges;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class BadgesRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String userId;

    public final ZDPortalCallback.BadgesCallback callback;

    public BadgesRequest(UserRepository repository, HashMap<String, String> map, ZDPortalCallback callback,
                  String userId, ZDPortalCallback.BadgesCallback detailsCallback) {

        // The qualified super call is needed because ApiRequest is an inner class; the given
        // repository becomes its enclosing instance.
        repository.super(map, callback);
        this.userId = userId;
        this.callback = detailsCallback;
    }

    @Override
    public void run() {
        super.run();
        // On a recorded exception the message is logged and the method returns without calling
        // callback.
        if(exception != null) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.getBadges(userId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                ASAPBadges badges = (ASAPBadges) result;
                callback.onBadgesDownloaded(badges);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
