/*
 * A replaceable action behind AsapHookImpl.showSubmitTicket. The hook passes all four arguments
 * through unchanged.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.gc.gc_base.ZDChatCallback

interface ShowSubmitTicket {
    fun invoke(activity: Activity, s: String, s1: String?, zdTicketSuccess: ZDChatCallback.ZDAsapHook.ZDTicketSuccess)

}
