// Stand-in for the help-desk SDK's attachment upload screen binder (not in the bundled SDK), written from its caller (ZDPortalPlatformDataBridge).
package com.zoho.desk.asap.common.databinders

import android.content.Context
import androidx.core.content.FileProvider
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge

/** The attachment upload sheet: the photo, camera and file actions; a camera shot goes to a fresh temporary image. */
class AttachmentBinder(c: Context) : ZPlatformListDataBridge by AssetActionBinder(c, {
    FileProvider.getUriForFile(c, c.packageName + ".gcprovider", ZDPAttachmentUtil.getInstance(c).createTempImage())
})
