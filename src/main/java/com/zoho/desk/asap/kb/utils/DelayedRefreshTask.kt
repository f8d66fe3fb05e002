/*
 * After a 500 ms pause, this toggles playback once if auto-scroll is on, then clears the flag so a
 * later run does not toggle again.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import kotlinx.coroutines.delay

class DelayedRefreshTask(
    private val reader: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?,
) {

    suspend fun run() {
        delay(500)
        if (reader.isAutoScroll) {
            reader.togglePlayback(
                handler = handler,
            )
            reader.isAutoScroll = false
        }
    }
}
