// Stand-in for the help-desk SDK's attachment file store (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Downloaded attachments live in the app's files folder as "<attachment id>_<name>"; zips of them, camera shots and the copies
 * of picked files that an editor uploads go next to them. The folder is the one the editors copy picks into and the document
 * viewer opens downloads from (zoho_desk_asap_attachments).
 */
class DeskFileHandler2(private val context: Context) {

    fun getDirectoryPath(): String = File(context.filesDir, "zoho_desk_asap_attachments").apply { mkdirs() }.absolutePath

    fun getFilePath(attachId: String?, attachName: String?): String = File(getDirectoryPath(), "${attachId}_$attachName").absolutePath

    fun getAttachmentFilePath(attachId: String?, attachName: String?) = getFilePath(attachId, attachName)

    fun getDownloadFilePath(attachId: String?, attachName: String?) = getFilePath(attachId, attachName)

    fun getAttachmentFile(attachId: String?, attachName: String?) = File(getFilePath(attachId, attachName))

    fun isFileExists(attachId: String?, attachName: String?) = getAttachmentFile(attachId, attachName).exists()

    fun isAttachmentDownloaded(attachId: String?, attachName: String?) = isFileExists(attachId, attachName)

    fun isDownloaded(attachId: String?, attachName: String?) = isFileExists(attachId, attachName)

    fun writeFile(filePath: String, inputStream: InputStream) {
        inputStream.use { input -> File(filePath).outputStream().use { input.copyTo(it) } }
    }

    /** Copies a stored file to the place the user picked (a download's document writer). */
    fun copyFile(uri: Uri, filePath: String) = copyToUri(uri, File(filePath))

    /** Writes a stored file to a place the user picked. */
    fun copyToUri(uri: Uri, file: File) {
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    fun deleteFile(fileName: String) = File(getDirectoryPath(), fileName).delete()

    fun createZipFileName(context: Context) = "attachments_${System.currentTimeMillis()}.zip"

    fun createZipFile(context: Context): String? = createZipFileName(context)

    /** Zips the given files into the store and returns the zip. */
    fun zipFiles(files: List<String>, zipName: String): File {
        val zip = File(getDirectoryPath(), zipName)
        ZipOutputStream(zip.outputStream()).use { out ->
            files.map { File(it) }.filter { it.exists() }.forEach { file ->
                out.putNextEntry(ZipEntry(file.name.substringAfter('_')))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        return zip
    }
}
