/*
 * Pulls the attachment id out of portal attachment data so it can serve as a content key.
 */
package com.zoho.desk.asap.common.databinders

import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData

object AttachmentUtils {
    fun getAttachmentId(data: ZDPortalAttachmentData, expression: String): String {
        return data.attachment.id
    }
}
