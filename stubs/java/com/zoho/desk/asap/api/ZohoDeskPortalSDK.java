// Stand-in for the help-desk SDK's entry point (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api;

import android.content.Context;
import android.util.Log;

public class ZohoDeskPortalSDK {

    public enum DataCenter { EU }

    private static ZohoDeskPortalSDK instance;

    private final Context context;

    private ZohoDeskPortalSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ZohoDeskPortalSDK getInstance(Context context) {
        if (instance == null) instance = new ZohoDeskPortalSDK(context);
        return instance;
    }

    public void initDesk(long orgId, String appId, DataCenter dataCenter) {
    }

    public boolean isUserSignedIn() {
        return false;
    }

    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        callback.onException(new ZDPortalException(106, "Server exception"));
    }

    public static class Logger {

        private static final String TAG = "ZDPortalSDK";

        public static boolean isLogsEnabled() {
            return Log.isLoggable(TAG, Log.DEBUG);
        }

        public static void checkAndLogMessage(String message) {
            if (isLogsEnabled()) Log.d(TAG, String.valueOf(message));
        }
    }
}
