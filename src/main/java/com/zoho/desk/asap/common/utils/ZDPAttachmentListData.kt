/*
 * Pairs attachment data with a mutable status, initially download not started.
 */
package com.zoho.desk.asap.common.utils

data class ZDPAttachmentListData (
    val attachmentData: ZDPortalAttachmentData,
    var attachmentStatus: AttachmentStatus = AttachmentStatus.DOWNLOAD_NOT_STARTED
)
