/*
 * Adapts the portal attachments callback to two lambdas: a downloaded list goes to onSuccess,
 * while an empty list or a reported exception goes to onError.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPAttachmentsList

class AttachmentsCallbackHandler(
    val onError: ((ZDPortalException) -> Unit),
    val onSuccess: ((List<ASAPAttachment>) -> Unit)
): ZDPortalCallback.AttachmentsCallback {
    override fun onAttachmentsDownloaded(attachmentsList: ASAPAttachmentsList) {
        // An empty list becomes error 104 "No data", so onSuccess only ever receives a non-empty
        // list.
        if (attachmentsList.data.isEmpty()) {
            onError(ZDPortalException(104, "No data"))
        } else {
            onSuccess(attachmentsList.data)
        }
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
