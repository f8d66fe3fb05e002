/*
 * Reacts to chat connection events by reloading messages for one stored session. Only connect and
 * reconnect do any work, and each fetches offset 0 with limit 50 inside withAuthToken.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.gc.livechat.chatinterface.ChatConnectionListener
import com.zoho.gc.livechat.ChatViewModel.Companion.withAuthToken
import com.zoho.gc.livechat.database.ZDGCSessionEntity

class ConnectionListener(private val chatManager: ChatViewModel, private val session: ZDGCSessionEntity) : ChatConnectionListener {
    override fun onConnected() {
        withAuthToken {
                // Offset 0 with limit 50 is the exact case that InsertMessagesCoroutine treats as
                // the first page.
                chatManager.fetchMessages(session.sessionId,it,0,50)
        }
    }
    override fun onDisconnected() {

    }

    override fun onBeforeconnect() {

    }

    override fun onNetworkUp() {

    }

    override fun onReconnect() {
        withAuthToken {
            chatManager.fetchMessages(session.sessionId,it,0,50)
        }
    }
}
