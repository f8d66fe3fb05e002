// Stand-in for the help-desk SDK's home screen settings holder (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.utils;

import com.zoho.desk.asap.common.utils.ZDPConfiguration;

/** The features the home screen shows; null shows every feature the portal offers. */
public class ZDPortalHomeUtil {

    private static ZDPortalHomeUtil instance;

    public ZDPConfiguration currentConfig;

    public static synchronized ZDPortalHomeUtil getInstance() {
        if (instance == null) instance = new ZDPortalHomeUtil();
        return instance;
    }
}
