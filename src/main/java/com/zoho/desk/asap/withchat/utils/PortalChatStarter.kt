/*
 * Adapts the chat library to the portal's start-chat interface, forwarding each call to
 * ZDPortalChat or the ChatUtil singleton without extra logic.
 */
package com.zoho.desk.asap.withchat.utils

import android.app.Activity
import android.content.Context

import com.zoho.desk.asap.common.utils.ZDPortalStartChatInterface
import com.zoho.desk.chat.ChatUtil
import com.zoho.desk.chat.ZDPortalChat

class PortalChatStarter : ZDPortalStartChatInterface {

    override fun startChat(activity: Activity) {
        ZDPortalChat.show(activity)
    }

    override fun isChatAllowedInBusinessHours(context: Context?): Boolean {
        // The result comes entirely from ChatUtil's business-hours check, and the context passed
        // on may be null.
        return ChatUtil.getInstance().isChatAvailableByBusinessHours(context)
    }

}
