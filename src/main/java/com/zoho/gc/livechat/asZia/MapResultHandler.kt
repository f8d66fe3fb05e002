/*
 * Function object that forwards each result map to sendSessionRequest, passing the view model
 * itself as the first argument.
 */
package com.zoho.gc.livechat.asZia

class MapResultHandler(private val repository: ZiaChatViewModel) : (HashMap<String, Any>) -> Unit {

    override fun invoke(result: HashMap<String, Any>) {
        repository.sendSessionRequest(repository, result)
    }

}
