// Stand-in for the help-desk SDK's knowledge-base launcher (not in the bundled SDK), written from its callers (the kb binders, ZDPCommonUtil's probe by name, ZDPBaseActivity's "Solutions" screen).
package com.zoho.desk.asap.kb;

import android.app.Activity;
import android.content.Intent;

public class ZDPortalKB {

    /** Where an article search looks: the whole knowledge base, the current category or the current section. */
    public enum SearchScope { GLOABAL, CATEGORY, SECTION }

    /** Opens the portal's base activity on the knowledge base's category list (module key "Solutions"). */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity");
        intent.putExtra("onLangChanged", "Solutions");
        activity.startActivity(intent);
    }
}
