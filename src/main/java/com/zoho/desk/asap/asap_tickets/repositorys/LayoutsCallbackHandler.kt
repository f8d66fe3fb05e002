/*
 * Caches downloaded layouts in the repository's layoutsMap under layoutsKey and hands them to
 * onSuccess; a null response or a null data list is reported as error 104 "No data" instead.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.api.response.Layouts

class LayoutsCallbackHandler(
    val repository: TicketsRepository,
    val layoutsKey: String,
    val onSuccess: ((ArrayList<Layout>) -> Unit),
    val onError: ((ZDPortalException) -> Unit)
): ZDPortalCallback.LayoutsCallback {
    override fun onLayoutsDownloaded(layouts: Layouts?) {
        if (layouts != null && layouts.data != null) {
            // This is stored before onSuccess runs and replaces any earlier list under the same
            // key; an empty but non-null list is still cached and counts as success.
            repository.layoutsMap[layoutsKey] = layouts.data
            onSuccess(layouts.data)
        } else {
            onError(ZDPortalException(104, "No data"))
        }
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
