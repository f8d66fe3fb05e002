/*
 * Connects the IM messaging service once the host app answers the token request, either as a guest
 * with only the user id or with the received token. It then registers the view model's message
 * handler.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.livechat.chatinterface.ChatConnectionListener
import com.zoho.gc.livechat.wms.PexConnector
import com.zoho.wms.common.WmsService

class GuestTokenHook(private val viewModel: ChatViewModel, private val listener: ChatConnectionListener) : ZDChatCallback.ZDTokenHook {
    override fun goAsGuest() {
        PexConnector.instance.connect(WmsService("IM"), viewModel.userId, listener)
        viewModel.registerMessageHandler()
    }

    override fun onTokenReceived(token: String) {
        PexConnector.instance.connect(WmsService("IM"), token, viewModel.userId, listener)
        viewModel.registerMessageHandler()
    }

    /**
     * A failed token request neither connects nor registers a handler.
     */
    override fun onFailed(exception: Exception) {
    }
}
