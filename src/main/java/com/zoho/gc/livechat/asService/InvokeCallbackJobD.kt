package com.zoho.gc.livechat.asService

import java.util.HashMap

/**
 * Passes the map straight to the callback, with the same body as InvokeCallbackJobA.
 */
fun `InvokeCallbackJobD`(callback: (HashMap<String, Any>) -> Unit, map: HashMap<String, Any>) {
    callback.invoke(map)
}
