/*
 * Loads text-to-speech content from the web view, starts the player and restores speech state
 * after a theme change. The input depends on state: an empty string when the theme differs from
 * the recorded one, the article text when auto-scroll is on, otherwise speechRateKey. The callback
 * keeps any returned HTML as the article text and then launches ContentRefreshTask on the main
 * dispatcher.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil.getInstance
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TtsContentLoader(
    private val state: ArticleSpeechController,
    private val handler: ZPlatformOnDetailUIHandler?
) {

    fun load() {
        state.webViewBinder?.getAsPlainText(
            if (state.isDarkTheme != getInstance().isDarkTheme()) "" else if (state.isAutoScrollEnabled) state.articleText else state.speechRateKey
        ) { it, htmlContent ->
            if (htmlContent.isNotEmpty()) state.articleText = htmlContent
            // Skipped when restoring from saved state, so a restore neither sets fresh speech
            // content nor reshows the hidden player view.
            if (handler?.getSavedInstanceState() == null && getInstance().isTextToSpeechEnabled) {
                state.speechEngine?.setContentToSpeech(it.trim())
                state.isPlayerActive = true
                state.hiddenView?.setHide(false)
                handler?.updateSegmentItemUI(
                    ZPlatformUIProtoConstants.ZPSegmentType.container,
                    ZDPCommonUtil.getInstance(state.context).updateViews(state.hiddenView)
                )
            }
            // The theme changed since the last load: restore the speech state
            if (state.isDarkTheme != getInstance().isDarkTheme() && getInstance().isTextToSpeechEnabled) {
                // With the page loaded, playback is toggled again; if the page is not yet loaded
                // but the player was active, the last spoken word is highlighted instead.
                if (!state.isAutoScrollEnabled && state.isWebLoaded) {
                    state.togglePlayAndPause(true, false, handler)
                } else if (!state.isAutoScrollEnabled && !state.isWebLoaded) {
                    if (state.isPlayerActive) {
                        state.webViewBinder?.highLightText(
                            state.speechEngine?.getSpeechedWord() ?: "",
                            true,
                            HtmlContentHandler(state, handler)
                        )
                    }
                }
                state.isDarkTheme = getInstance().isDarkTheme()
            }
            CoroutineScope(Dispatchers.Main).launch {
                ContentRefreshTask(state, handler).run()
            }
            // Recorded again outside the branch, so the next load compares against the current
            // theme even when text-to-speech is disabled.
            state.isDarkTheme = getInstance().isDarkTheme()
        }
    }
}
