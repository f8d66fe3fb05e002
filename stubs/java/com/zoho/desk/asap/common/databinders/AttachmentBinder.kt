// Stand-in for the help-desk SDK's attachment upload screen binder (not in the bundled SDK), written from its caller (ZDPortalPlatformDataBridge).
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.io.File
import java.util.UUID

/**
 * The attachment upload sheet: the photo, camera and file actions (AssetActionBinder's rows); a camera shot goes to a fresh
 * temporary image. What the picker or the camera hands back goes to the editor that opened the sheet as its
 * "ResultAttachments" (AddAttachment), which the editor uploads.
 */
class AttachmentBinder(private val context: Context) : BaseBottomSheetDataBridge() {

    /** The image file the camera was last asked to write. */
    private var shot: File? = null

    private val actions = AssetActionBinder(context) {
        ZDPAttachmentUtil.getInstance(context).createTempImage().let {
            shot = it
            FileProvider.getUriForFile(context, context.packageName + ".gcprovider", it)
        }
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
        actions.navHandler = navigationHandler
        onSuccess()
        // the rows need no loading: the sheet lists them at once
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun getZPlatformListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isRefresh: Boolean
    ) = actions.getZPlatformListData({ onSuccess(this) }, { onFail(this) }, null, isRefresh)

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> =
        actions.bindListItem(data, items)

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) = actions.doPerform(actionKey, data)

    override fun onResultData(requestKey: String, data: Bundle?) {
        val picked = ArrayList<Attachment>()
        if (requestKey == "Camera") {
            shot?.takeIf { it.length() > 0 }?.let { picked.add(Attachment(it.absolutePath, it.length(), it.name, id = UUID.randomUUID().toString())) }
        } else {
            val intent = data?.get("ZPlatformResultIntent") as Intent? ?: return
            val uris = intent.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(intent.data)
            uris.forEach { picked.add(attachmentOf(it)) }
        }
        if (picked.isNotEmpty()) {
            navHandler?.setResultAndFinish("ResultAttachments", Bundle().apply { putParcelableArrayList("AddAttachment", picked) })
        }
    }

    /** A picked document by its display name and size, as its provider tells them. */
    private fun attachmentOf(uri: Uri): Attachment {
        var name = uri.lastPathSegment ?: "file"
        var size = 0L
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst()) {
                name = it.getString(0) ?: name
                size = it.getLong(1)
            }
        }
        return Attachment(size = size, name = name, uri = uri, id = UUID.randomUUID().toString())
    }
}
