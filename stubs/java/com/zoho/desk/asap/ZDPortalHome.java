// Stand-in for the help-desk SDK's home screen launcher (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap;

import android.app.Activity;
import android.content.Intent;

public class ZDPortalHome {

    /** Opens the portal's base activity on its home screen (the module key it reads is "onLangChanged"). */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity");
        intent.putExtra("onLangChanged", "home");
        activity.startActivity(intent);
    }
}
