// Stand-in for the help-desk SDK's entry point (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api;

import android.content.Context;
import android.util.Log;

import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;

public class ZohoDeskPortalSDK {

    /**
     * Only EU is defined in this stub, while the SDK's DataCenter enum also offers other regions
     * such as US.
     */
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

    /** Keeps the app's credentials and fetches the portal config (desk key) once. */
    public void initDesk(long orgId, String appId, DataCenter dataCenter) {
        ZohoDeskAPIImpl.getInstance(context).initDesk(orgId, appId, dataCenter);
    }

    public boolean isUserSignedIn() {
        return ZohoDeskPrefUtil.getInstance(context).isUserSignedIn();
    }

    public void loginWithJWTToken(String jwtToken, ZDPortalCallback.SetUserCallback callback) {
        if (ZohoDeskAPIImpl.checkInit()) {
            ZohoDeskAPIImpl.getInstance().loginWithJWTToken(jwtToken, callback);
        }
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
