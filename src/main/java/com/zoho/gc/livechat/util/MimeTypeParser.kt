/*
 * Converts a comma-separated list of accepted file types into MIME types using Android's
 * MimeTypeMap, silently dropping extensions it does not know.
 */
package com.zoho.gc.livechat.util

import android.webkit.MimeTypeMap

internal object MimeTypeParser {
    internal fun getMimeTypes(acceptedType: String): Array<String> {
        // Strips every "file/" prefix, e.g. "file/pdf,file/png" becomes "pdf,png".
        val newAcceptedType = acceptedType.replace(Regex("file/"), "")
        // Only trailing empty entries, such as one after a final comma, are removed; entries are
        // not trimmed, so " png" stays unmatched.
        val extensions = newAcceptedType.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        val parsedMimeTypeList = ArrayList<String>()
        for (extension in extensions) {
            // Unknown extensions are skipped, so the result may be shorter than the input or
            // empty.
            if (MimeTypeMap.getSingleton()
                    .hasExtension(extension)
            ) {
                parsedMimeTypeList.add(
                    MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(extension)
                )
            }
        }
        return parsedMimeTypeList.toTypedArray()
    }
}
