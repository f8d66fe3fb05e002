// Stand-ins for small data holders of the help-desk SDK's portal screens (not in the bundled SDK), written from their callers.
package com.zoho.desk.asap.common.utils

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One entry of the attach action sheet: its request key, icon and title. */
data class AssetActionData(val key: String, val iconRes: Int, val titleRes: Int)

/** A device image offered for attaching, and whether it is picked. */
data class RecentImage(val attachment: Attachment, var selected: Boolean)

/** Zips the downloaded files of a "download all" into the place the user picked, then reports success on the main thread. */
class DownloadAllJob(private val util: ZDPAttachmentUtil, private val fileUri: Uri, private val onSuccess: () -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val handler = util.deskFileHandler
        val zip = handler.zipFiles(util.filesArray, "download_all.zip")
        handler.copyToUri(fileUri, zip)
        zip.delete()
        withContext(Dispatchers.Main) { onSuccess() }
    }
}
