/*
 * When article content is present, this resets the scroll offset and the counter, sends the label
 * and counter views to the handler, and then starts word highlighting on the main thread with a
 * PageChangeListener for callbacks; empty content skips all of it.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContentRefreshTask(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) {

    suspend fun run() {
        if (reader.articleContent.isNotEmpty()) {
            reader.lastScrollOffset = 0
            reader.webViewBinder?.getAsPlainText(reader.articleText) { _, _ -> }
            reader.labelView?.setData(reader.articleContent)
            reader.pageCounterView?.setData("0/0")

            handler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.container,
                ZDPCommonUtil.getInstance(reader.context).updateViews(
                    reader.pageCounterView,
                    reader.labelView
                )
            )

            // The launch is not awaited, so run returns before highlighting finishes.
            CoroutineScope(Dispatchers.Main).launch {
                // The word index is reduced by one, so index 1, which is set for position 0, is
                // passed as 0.
                reader.webViewBinder?.highLightWords(
                    reader.articleContent,
                    (reader.currentWordIndex - 1),
                    PageChangeListener(reader = reader, handler = handler)
                )
            }
        }
    }
}
