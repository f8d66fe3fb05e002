/*
 * Records the total segment count and rewrites the counter view as word / total, resetting the
 * word index to 1 when the total is zero; the second argument is ignored.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class PageCountUpdater(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) : (Int, Int) -> Unit {

    override fun invoke(total: Int, ignored: Int) {
        reader.totalSegments = total
        // totalSegments is stored even when no counter view exists.
        val data = reader.pageCounterView ?: return
        val binder = handler
        if (total == 0) {
            reader.currentWordIndex = 1
        }
        val word = if (total == 0) 0 else reader.currentWordIndex
        data.setData("$word / $total")
        binder?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, data)
    }
}
