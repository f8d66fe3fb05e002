/*
 * On any Void response, closes the Activity that was passed in as the Context; errors are ignored
 * and leave the Activity open.
 */
package com.zoho.gc.livechat.util;

import android.app.Activity;
import android.content.Context;

import com.zoho.gc.livechat.network.ApiCallback;

import java.util.logging.Logger;

import retrofit2.Response;

public final class ActivityFinishingCallback extends ApiCallback<Void> {
    public final Context context;

    public ActivityFinishingCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onError(Exception e) {

    }

    @Override
    public final void onResponse(Response<Void> response) {
        Logger.getLogger("Session Variables Updated");
        // The cast throws ClassCastException unless the Context given to the constructor is an
        // Activity.
        Activity activity = (Activity) context;
        activity.finish();
    }
}
