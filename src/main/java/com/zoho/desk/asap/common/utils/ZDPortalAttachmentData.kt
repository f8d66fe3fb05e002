/*
 * Holds mutable fields for one attachment, each with a default value; only attachId2 can be null.
 */
package com.zoho.desk.asap.common.utils

import com.zoho.desk.asap.api.response.ASAPAttachment

class ZDPortalAttachmentData {

    var attachPos : Int = 0
    var attachId : String = ""
    var attachId2 : String? = ""
    var attachmentsData : String = ""
    var type : Int = 1
    var attachment : ASAPAttachment = ASAPAttachment()
}
