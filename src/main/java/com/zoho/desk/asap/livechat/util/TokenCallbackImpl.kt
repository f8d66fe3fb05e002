package com.zoho.desk.asap.livechat.util

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.gc.gc_base.ZDChatCallback

/**
 * Forwards a portal token, or the failure to get one, to the chat token hook.
 */
class TokenCallbackImpl(val hook: ZDChatCallback.ZDTokenHook): ZDPortalCallback.ZDPortalTokenCallback {
    override fun onTokenSuccess(token: String) {
        hook.onTokenReceived(token)
    }

    override fun onException(exception: ZDPortalException) {
        hook.onFailed(exception)
    }
}
