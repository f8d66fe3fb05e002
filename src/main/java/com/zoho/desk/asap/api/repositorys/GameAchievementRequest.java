/*
 * Fetches a user's game achievement data and delivers it as ASAPGameAchievement to a
 * GameAchievementCallback. It follows the same steps as BadgesRequest: base run, early exit on a
 * recorded exception, then an enqueued getGameAchievement call whose outcome goes to the stored
 * callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class GameAchievementRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String userId;

    public final ZDPortalCallback.GameAchievementCallback callback;

    public GameAchievementRequest(UserRepository repository, HashMap<String, String> map, ZDPortalCallback callback, String userId, ZDPortalCallback.GameAchievementCallback detailsCallback) {
        // Qualified super call: the UserRepository becomes the enclosing instance of this inner
        // ApiRequest.
        repository.super(map, callback);
        this.userId = userId;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // The error message is logged and the method returns without calling callback.
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        DeskBaseAPIRepository.networkInterface.getGameAchievement(userId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                ASAPGameAchievement teaList = (ASAPGameAchievement) result;
                callback.onGameAchievementDownloaded(teaList);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
