/*
 * Turns the downloaded template details map into a Gson JsonObject by serialising it to JSON text
 * and parsing that text back, then passes the object to onSuccess; exceptions go to onError
 * unchanged.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class TemplateDetailsCallbackHandler(
    val repository: TicketsRepository,
    val onSuccess: ((JsonObject) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.TemplatesDetailsCallback {
    override fun onTemplateDetailsDownloaded(map: HashMap<String, Any>?) {
        val json = repository.gson.fromJson(
            repository.gson.toJson(map),
            JsonObject::class.java
        )
        onSuccess(json)
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
