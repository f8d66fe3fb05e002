/*
 * Lists the device's images, newest first, as selectable tiles for attaching, and keeps the
 * selection in step with a caller-owned list of attachments. initialize queries MediaStore once on
 * a background thread, builds one list entry per image, marks those already in
 * selectedAttachments, and then signals success on the main thread; later loads reuse the cached
 * currentListData. Tapping a tile either adds its attachment to the selection or asks the caller
 * to remove it, and reports this through onUpdate as a Bundle. deselectAttachment resets an
 * entry's upload state and clears its selection.
 */
package com.zoho.desk.asap.common.databinders

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.Attachment
import com.zoho.desk.asap.common.utils.RecentImage
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentImagesBinder(c: Context, private val selectedAttachments: ArrayList<Attachment>, private val onUpdate: (Bundle) -> Unit) : ZDPortalListBinder(c) {

    /**
     * From Android Q onward the external volume is addressed by name; earlier versions use the
     * fixed external content URI.
     */
    private val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Images.Media.getContentUri(
        MediaStore.VOLUME_EXTERNAL) else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    /**
     * Only name, size and id are read for each row; the item URI is rebuilt from the id.
     */
    private val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID)

    // Places the most recently taken images first
    private val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC "

    /**
     * The prefix check ignores case, so http and https URLs both take the parent's download path,
     * while local content URIs go straight to Glide with the URI string as the key.
     */
    override fun downloadImage(photoUrl: String, onCompletion : (GlideUrl, String) -> Unit) {
        if(photoUrl.startsWith("http", true)) {
            super.downloadImage(photoUrl, onCompletion)
        } else {
            onCompletion(GlideUrl(photoUrl), photoUrl)
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val recentImage = data.data as RecentImage
        val attachment = recentImage.attachment
        items.forEach {
            when(it.key) {
                "zpAssetImage" -> {
                    it.setImageData(null, null, null, attachment.uri)
                }

                "selectionIcon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_selection_icon), null, null)
                    // The check mark is shown only on selected images, so calling updateData after
                    // a change toggles it.
                    it.hide = !recentImage.selected
                }
            }
        }
        return items
    }

    fun deselectAttachment(attachment: Attachment) {
        // Entries are matched on uniqueId, which equals the attachment id for both new and
        // preselected images. If no entry matches, the only effect is removal from
        // selectedAttachments.
        val listData = currentListData.firstOrNull { item -> item.uniqueId == attachment.id }
        if (listData != null) {
            (listData.data as RecentImage?)?.apply {
                this.attachment.apply {
                    // Clears the previous upload's outcome and progress so the entry no longer
                    // carries them.
                    isUploaded = false
                    isUploadFailed = false
                    responseId = ""
                    progress = 0f
                }
                selected = false
            }
            uiHandler?.updateData(listData)
        }
        selectedAttachments.remove(attachment)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Parent handling runs first for every action; only zpAssetImage is handled here.
        super.doPerform(actionKey, data)
        if(actionKey == "zpAssetImage") {
            val listData = currentListData.firstOrNull { item -> item.uniqueId == data?.uniqueId } ?: return
            val recentImage = listData.data as RecentImage? ?: return
            val bundle = Bundle()
            // An already selected image is not changed here. The bundle only asks the caller to
            // remove it, and the flag and selectedAttachments are cleared by deselectAttachment.
            if(recentImage.selected) {
                bundle.putParcelable("RemoveRecentImage", recentImage.attachment)
            }else{
                // For example, tapping an unselected tile sets selected, adds its attachment to
                // selectedAttachments and sends "AddRecentImage".
                recentImage.selected = true
                bundle.putParcelable("AddRecentImage", recentImage.attachment)
                selectedAttachments.add(recentImage.attachment)
            }
            uiHandler?.updateData(listData)
            onUpdate(bundle)
        }
    }

    override fun getZPlatformListData(
        onListSuccess: ArrayList<ZPlatformContentPatternData>.() -> Unit,
        onFail: ZPlatformUIProtoConstants.ZPUIStateType.() -> Unit,
        searchText: String?,
        forceRefresh: Boolean
    ) {
        // Returns the list cached in initialize; searchText and forceRefresh do not change it.
        onListSuccess(currentListData)
    }

    override fun initialize(
        screenData: Bundle?,
        onSuccess: () -> Unit,
        onFail: ZPlatformUIProtoConstants.ZPUIStateType.() -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // An empty success callback is passed to the parent so that onSuccess runs only here, once
        // the list is ready.
        super.initialize(screenData, {}, onFail, listUIHandler, navigationHandler)
        if(currentListData.isNotEmpty()) {
            onSuccess()
        }else{
            // The query runs on the IO dispatcher. A null resolver or cursor skips the loop, and
            // onSuccess is still called with an empty list.
            val job = Job()
            CoroutineScope(Dispatchers.IO + job).launch {
                context.contentResolver?.query(
                    contentUri,
                    projection,
                    null,
                    null,
                    sortOrder
                )?.use { cursor ->
                    while (cursor.moveToNext()) {

                        // Use an ID column from the projection to get
                        // a URI representing the media item itself.
                        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                        val nameColumn =
                            cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                        val sizeColumn =
                            cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                        val id = cursor.getLong(columnIndex)

                        val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        // Each new image gets a random id that serves as both the list entry's
                        // uniqueId and the attachment id, so deselectAttachment can find the entry
                        // by attachment id.
                        val cacheUUID = UUID.randomUUID().toString()
                        val fileSize = cursor.getLong(sizeColumn)
                        val name = cursor.getString(nameColumn)
                        val attachment = Attachment("", fileSize, name, null, uri, id = cacheUUID)
                        var imageData = ZPlatformContentPatternData(cacheUUID, RecentImage(attachment, false))
                        for (selectedAttachment in selectedAttachments) {
                            if(selectedAttachment.uri?.path == uri.path) {
                                imageData = ZPlatformContentPatternData(selectedAttachment.id, RecentImage(selectedAttachment, true))
                                break
                            }
                        }
                        currentListData.add(imageData)
                    }
                }
                // onSuccess is switched to the main thread because it drives the UI.
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }
    
}
