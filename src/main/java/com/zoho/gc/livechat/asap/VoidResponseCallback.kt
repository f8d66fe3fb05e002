/*
 * Listener for calls whose reply needs no handling; every response is ignored.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.network.ResponseListener
import retrofit2.Response

class VoidResponseCallback : ResponseListener<Void> {
    override fun onResponse(response: Response<Void>) {
        // No-op
    }
}
