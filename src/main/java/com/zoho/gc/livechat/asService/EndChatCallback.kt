/*
 * Closes the hosting activity once a data clear succeeds. A failed clear does nothing.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.gc_base.ZDChatCallback

class EndChatCallback( private val fragment : GCChatFragment) : ZDChatCallback.ZDClearDataCallback{
    override fun onSuccess() {
            fragment.requireActivity().finish()
    }

    override fun onFailed(exception: Exception) {
    }

}
