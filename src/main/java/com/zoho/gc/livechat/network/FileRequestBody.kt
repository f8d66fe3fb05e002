/*
 * Streams a file as an OkHttp request body, takes its content type from the file name's extension,
 * and reports upload progress to a listener as bytes are written.
 */
package com.zoho.gc.livechat.network

import android.text.TextUtils
import android.webkit.MimeTypeMap


import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Date

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink

class FileRequestBody(
    mFile: File,
    listener: ProgressListener
) : RequestBody() {

    private val file: File = mFile
    private val listener: ProgressListener = listener

    interface ProgressListener {
        fun onProgress(percent: Int)
    }

    /**
     * The name is URL-encoded, with + turned back into %20 for spaces, so
     * MimeTypeMap.getFileExtensionFromUrl can read it; the lowercased extension is then looked up,
     * and null is returned when there is no extension or no known MIME type.
     */
    override fun contentType(): MediaType? {
        file.name?.let {
            try {
                URLEncoder.encode(it, "UTF-8").replace("+", "%20")
            } catch (e: UnsupportedEncodingException) {
                it
            }
        }?.let {
            MimeTypeMap.getFileExtensionFromUrl(it)
        }?.takeIf {
            !TextUtils.isEmpty(it)
        }?.lowercase()?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
        file.name?.let {
            try {
                URLEncoder.encode(it, "UTF-8").replace("+", "%20")
            } catch (e: UnsupportedEncodingException) {
                it
            }
        }?.let {
            MimeTypeMap.getFileExtensionFromUrl(it)
        }?.takeIf {
            !TextUtils.isEmpty(it)
        }?.lowercase()?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }?.let {
            return it.toMediaType()
        }
        return null
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return file.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val visitedPercent: MutableList<Int> = ArrayList()
        val length = file.length()

        val buffer = ByteArray(2048)
        val inputStream = FileInputStream(file)
        var uploaded: Long = 0
        // Starting at -1 lets a first percentage of 0 be reported.
        var percent = -1
        try {
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
                // For example, a 10000-byte file gives 20, 40, 61, 81 and 100 percent after each
                // chunk, so only 20, 40 and 100 reach the listener; multiples of 4 skipped between
                // chunks are never reported.
                val percentage  = ((uploaded.toFloat() / length.toFloat()) *100).toInt()
                val current = Date().time
                // Report progress only on new multiples of 4 percent
                if (percentage % 4 == 0 && percentage > percent) {
                    percent = percentage
                    visitedPercent.add(percentage)
                    listener.onProgress(percentage)
                }
            }
        } finally {
            inputStream.close()
        }
    }
}
