// Stand-in for the help-desk SDK's common utilities (not in the bundled SDK), written from their callers.
package com.zoho.desk.common;

import android.os.Build;

public class ZohoDeskCommonUtil {

    public static String getUserAgentToSend() {
        return "ASAP-Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }
}
