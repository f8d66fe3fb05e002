/*
 * Handles position callbacks by recording the total, updating the word counter and scrolling:
 * position 0 resets the word index to 1 and scrolls to the anchor's top, and any other position
 * scrolls to the offset.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class PageChangeListener(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) : (Int, Int) -> Unit {

    override fun invoke(position: Int, offset: Int) {
        reader.totalSegments = position
        val data = reader.pageCounterView ?: return
        val binder = handler
        if (position == 0) {
            reader.currentWordIndex = 1
            reader.scrollAnchorView?.apply {
                binder?.scrollTo(0, 0, true, key ?: return@apply)
            }
        } else {
            binder?.let { reader.scrollToOffset(it, offset) }
        }
        // Position 0 shows "0 / 0", and position 12 with word 4 shows "4 / 12".
        val word = if (position == 0) 0 else reader.currentWordIndex
        data.setData("$word / $position")
        binder?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, data)
    }
}
