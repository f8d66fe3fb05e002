// Stand-in for the help-desk SDK's public portal settings (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common;

import com.zoho.desk.asap.common.utils.DeskCommonUtil;

/** Settings the host or the language picker changes for the portal screens. */
public class ZDPortalConfiguration {

    /** The language the portal screens show from now on (a language code such as "en"). */
    public static void setLanguage(String language) {
        DeskCommonUtil.getInstance().setLanguage(language);
    }
}
