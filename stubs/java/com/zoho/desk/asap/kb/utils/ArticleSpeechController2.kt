// Stand-in for the help-desk SDK's article read-aloud and in-article search contract (not in the bundled SDK), written from
// ArticleDetailsBinder, which takes it by delegation, and ArticleSpeechController, which implements it.
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.SpeechRate
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler

interface ArticleSpeechController2 {
    var ttsUtil: ZDPTextToSpeechUtil?
    var articleWebViewBinder: ZDPortalWebViewBinder?
    var speechRates: ArrayList<SpeechRate>
    val textToSpeechIsPlaying: Boolean
    val isTextToSpeechAvailable: Boolean
    var isInArticleSearchAvailable: Boolean
    var listenButtonDisplayed: Boolean
    var onPauseCalled: Boolean
    var deviceScreenHeight: Int
    var currentReadingLineOffset: Int
    var speechRate: String
    var inArticleSearchedText: String?
    var initialTagRemovedHtmlContent: String
    var currentTagRemovedHtml: String
    var scrollview: ZPlatformViewData?
    var webView: ZPlatformViewData?
    var listenButtonView: ZPlatformViewData?
    var playButtonView: ZPlatformViewData?
    var playButtonIconView: ZPlatformViewData?
    var speechRateButtonView: ZPlatformViewData?
    var inArticleView: ZPlatformViewData?
    var inArticleSearchView: ZPlatformViewData?
    var inArticleTotalWordCountLabelView: ZPlatformViewData?
    var buttonContentWrapperView: ZPlatformViewData?

    /** Pauses or resumes the reading when it plays (or when isPlayCheck forces it); keepPlaying keeps it marked as playing. */
    fun togglePlayAndPause(isPlayCheck: Boolean = false, keepPlaying: Boolean = false, uiHandler: ZPlatformOnDetailUIHandler? = null)
    fun listenButtonState(uiHandler: ZPlatformOnDetailUIHandler?)
    fun textToSpeechInitialStage(uiHandler: ZPlatformOnDetailUIHandler?)
    fun inArticleState(uiHandler: ZPlatformOnDetailUIHandler?)
    fun resumePause(uiHandler: ZPlatformOnDetailUIHandler?, resume: Boolean)
    fun scroll(uiHandler: ZPlatformOnDetailUIHandler?, offset: Int)
    fun localeChanged(uiHandler: ZPlatformOnDetailUIHandler?)
    fun onAction(actionKey: String, uiHandler: ZPlatformOnDetailUIHandler?)
    fun onWebContentLoaded(uiHandler: ZPlatformOnDetailUIHandler?)
    fun onTextChange(uiHandler: ZPlatformOnDetailUIHandler?, changedText: String?)
}
