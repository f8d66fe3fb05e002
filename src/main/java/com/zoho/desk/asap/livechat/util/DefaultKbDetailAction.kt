/*
 * The default article action passes the permalink to the portal SDK singleton's showKbDetails.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl

class DefaultKbDetailAction: ShowKbDetail {
    override fun invoke(activity: Activity, permaLink: String) {
        ZohoDeskAPIImpl.getInstance().showKbDetails(activity, permaLink)
    }

}
