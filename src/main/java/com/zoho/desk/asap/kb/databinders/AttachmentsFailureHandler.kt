/*
 * Attachment-load failure callback: it passes the binder's current content data, which must be
 * non-null, to the given callback.
 */
package com.zoho.desk.asap.kb.databinders

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

internal class AttachmentsFailureHandler(
    private val callback: (ZPlatformContentPatternData) -> Unit,
    private val binder: ArticleDetailsBinder
) : () -> Unit {
    override fun invoke() {
        callback(binder.currentContentData!!)
    }
}
