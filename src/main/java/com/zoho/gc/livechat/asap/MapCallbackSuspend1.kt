/*
 * Coroutine body that calls the stored callback with the stored map; it ignores its scope and adds
 * no dispatching.
 */
package com.zoho.gc.livechat.asap

import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

class MapCallbackSuspend1(private val callback: (HashMap<String, Any>) -> Unit, private val map: HashMap<String, Any>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(map)
    }
}
