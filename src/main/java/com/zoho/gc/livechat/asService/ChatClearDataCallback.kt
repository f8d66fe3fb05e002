/*
 * Restores the chat view model's session after a successful data clear, then removes any child
 * fragment tagged "chatTag" in a single transaction. A failed clear is ignored.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.chat.view.ChatFragment
import com.zoho.gc.gc_base.ZDChatCallback

class ChatClearDataCallback ( private val fragment : GCChatFragment) : ZDChatCallback.ZDClearDataCallback{

    override fun onSuccess() {
        GCChatFragment.getChatViewModel(fragment)?.restoreSession()
        val transaction = fragment.childFragmentManager.beginTransaction()
        // The transaction is committed even when no tagged fragment exists, so it may be empty.
        if(fragment.childFragmentManager.findFragmentByTag("chatTag") != null) {
            fragment.chatFragment = fragment.childFragmentManager.findFragmentByTag("chatTag") as ChatFragment
            transaction.remove(fragment.chatFragment!!)
        }
        transaction.commit()
    }

    override fun onFailed(exception: Exception) {
    }

}
