/*
 * Holds a callback and a result map; each run applies the callback to that map.
 */
package com.zoho.gc.livechat.asZia

internal class ResultMapCallbackA(
    private val callback: (HashMap<String, Any>) -> Unit,
    private val result: HashMap<String, Any>
) {

    fun run() = callback(result)

}
