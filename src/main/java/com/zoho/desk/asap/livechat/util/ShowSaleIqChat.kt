/*
 * A replaceable action behind AsapHookImpl.showSaleIqChat, taking only the activity.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity

interface ShowSaleIqChat {
    fun invoke(activity: Activity)

}
