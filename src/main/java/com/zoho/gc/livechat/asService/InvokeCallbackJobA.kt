package com.zoho.gc.livechat.asService

import java.util.HashMap

/**
 * Calls the given callback once with the map and returns nothing.
 */
fun `InvokeCallbackJobA`(callback: (HashMap<String, Any>) -> Unit, map: HashMap<String, Any>) {
    callback.invoke(map)
}
