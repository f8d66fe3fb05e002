/*
 * Bridges the portal's attachments callback to lambdas. A non-empty list goes to onSuccess, while
 * a null or empty list first deletes the stored attachments for categoryId and then calls onEmpty.
 * A failed request also calls onEmpty but leaves the stored attachments untouched.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPAttachmentsList

class AttachmentsHandler(
        private val onSuccess: (attachments: ArrayList<ASAPAttachment>) -> Unit,
        private val repository: KbRepository,
        private val categoryId: String,
        private val onEmpty: () -> Unit
    ) : ZDPortalCallback.AttachmentsCallback {
        override fun onAttachmentsDownloaded(asapAttachmentsList: ASAPAttachmentsList) {
            if (asapAttachmentsList.data != null && asapAttachmentsList.data.isNotEmpty()) {
                onSuccess.invoke(asapAttachmentsList.data)
            } else {
                repository.database.kbAttachmentDAO().deleteAttachments(categoryId)
                onEmpty.invoke()
            }
        }

        override fun onException(exception: ZDPortalException) {
            onEmpty.invoke()
        }
    }
