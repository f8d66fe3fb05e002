/*
 * The default ticket action opens the portal SDK's showSubmitTicket with s and s1.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.gc.gc_base.ZDChatCallback

class DefaultSubmitTicketAction: ShowSubmitTicket {
    override fun invoke(activity: Activity, s: String, s1: String?, zdTicketSuccess: ZDChatCallback.ZDAsapHook.ZDTicketSuccess) {
        // Wrapping the hook lets a created ticket's number reach the chat.
        ZohoDeskAPIImpl.getInstance().showSubmitTicket(activity, s, s1, TicketCreatedCallback(zdTicketSuccess))
    }
}
