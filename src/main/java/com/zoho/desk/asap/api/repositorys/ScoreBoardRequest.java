/*
 * Fetches the score boards for a score-board id and passes the ASAPScoreBoards result to a
 * score-board callback. run() lets the base request run. If that recorded an exception, its
 * message goes to the SDK logger and the method returns; otherwise the call is enqueued with an
 * adapter that forwards success or failure.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ScoreBoardRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String scoreBoardId;

    public final ZDPortalCallback.ScoreBoardCallback callback;

    public ScoreBoardRequest(UserRepository repository,
                             HashMap params,
                             ZDPortalCallback portalCallback,
                             String scoreBoardId,
                             ZDPortalCallback.ScoreBoardCallback callback) {

        repository.super(params, portalCallback);
        this.scoreBoardId = scoreBoardId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // The failure is only logged here; callback.onException is not called for it in this
            // method.
            ZohoDeskPortalSDK.Logger.checkAndLogMessage(exception.getErrorMsg());
            return;
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ASAPScoreBoards asapScoreBoards = (ASAPScoreBoards) data;
                callback.onScoreBoardDownloaded(asapScoreBoards);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getScoreBoards(scoreBoardId, params, portalCallback).enqueue(apiCallback);
    }
}
