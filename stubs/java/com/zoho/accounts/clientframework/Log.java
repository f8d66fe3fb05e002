// Stand-in for the IAM client-portal library's logger (not served by any registry): writes to android.util.Log.
package com.zoho.accounts.clientframework;

class Log {
    private static final String TAG = "IAMClientSDK";

    static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
