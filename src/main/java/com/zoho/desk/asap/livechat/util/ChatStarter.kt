/*
 * Lets common portal code start a live chat by showing ZDPortalLiveChat on the given activity.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.common.utils.ZDPGCStartChatInterface
import com.zoho.desk.asap.livechat.ZDPortalLiveChat

class ChatStarter: ZDPGCStartChatInterface {
    override fun startChat(activity: Activity) {
        ZDPortalLiveChat.show(activity)
    }
}
