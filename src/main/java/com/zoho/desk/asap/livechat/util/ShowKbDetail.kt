/*
 * A replaceable action behind AsapHookImpl.showKbDetails, taking the activity and permalink.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity

interface ShowKbDetail {
    fun invoke(activity: Activity, permaLink: String)
}
