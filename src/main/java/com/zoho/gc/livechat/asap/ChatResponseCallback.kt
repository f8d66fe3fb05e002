/*
 * Marks the view model's session inactive when a chat request returns status 200; any other status
 * leaves the flag as it is.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCChat
import retrofit2.Response

class ChatResponseCallback(private val viewModel: ChatViewModel) : ResponseListener<ZDGCChat> {
    override fun onResponse(response: Response<ZDGCChat>) {
        if (response.code() == 200) {
            viewModel.sessionActive.postValue(false)
        }
    }
}
