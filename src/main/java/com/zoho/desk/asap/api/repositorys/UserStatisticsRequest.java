/*
 * Downloads statistics for one user by id and passes the ASAPUserStatistics to a statistics
 * callback, or the error to onException. run() lets the base request run first and enqueues
 * getUserStatistics only when that left no exception. The result arrives asynchronously through an
 * inline adapter.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUserStatistics;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class UserStatisticsRequest extends DeskBaseAPIRepository.ApiRequest {

    public final String userId;

    public final ZDPortalCallback.UserStatisticsCallback callback;

    public UserStatisticsRequest(UserRepository repository, HashMap params, ZDPortalCallback portalCallback, String userId, ZDPortalCallback.UserStatisticsCallback callback) {
        // The UserRepository is the enclosing instance that the inner ApiRequest class requires.
        repository.super(params, portalCallback);
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        if (exception != null) {
            return;
        }

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast throws ClassCastException for any other payload type.
                ASAPUserStatistics asapUserStatistics = (ASAPUserStatistics) data;
                callback.onUserStatisticsDownloaded(asapUserStatistics);
            }

            @Override
            public void onError(ZDPortalException exception) {
                callback.onException(exception);
            }
        };
        DeskBaseAPIRepository.networkInterface.getUserStatistics(userId, params, portalCallback).enqueue(apiCallback);
    }
}
