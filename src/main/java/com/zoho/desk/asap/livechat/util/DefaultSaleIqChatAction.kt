/*
 * The default chat action passes the activity to the portal SDK singleton's showSaleIqChat.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl

class DefaultSaleIqChatAction: ShowSaleIqChat {
    override fun invoke(activity: Activity) {
        ZohoDeskAPIImpl.getInstance().showSaleIqChat(activity)
    }
}
