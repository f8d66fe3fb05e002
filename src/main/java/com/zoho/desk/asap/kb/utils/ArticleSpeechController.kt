/*
 * Drives the article read-aloud player and the in-article word search on a detail screen. UI
 * actions arrive through onAction and the other contract overrides. These flip the playing state,
 * drive the speech engine and show or hide player views through the UI handler. Most methods
 * change shared flags such as isPlaying, listenButtonDisplayed and isInArticleSearchAvailable,
 * then push the changed view data with updateSegmentItemUI, so a hide or data change shows only
 * once it is pushed. The engine gets its text in onWebContentLoaded, and search typing flows from
 * onTextChange into highlightCurrentWord and then scrollToOffset.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.SpeechRate
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.asap.kb.R
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Open so screens can override the view-switching, highlight and scroll steps. The contract
 * properties further down read and write these same fields, so either name changes the same state.
 */
open class ArticleSpeechController(val context: Context) : ArticleSpeechController2 {
    var totalViews = 0;
    var articleText = ""
    /**
     * Label in the form "<rate>x". The speech-rate action finds its place in speechRates by
     * matching this string, so it must be built the same way.
     */
    var speedLabel = "${SpeechRate.Normal.rate}x"
    var speechRateKey = ""
    /**
     * The order sets the speech-rate button's cycle: Normal, Medium, Fast, Low, then back to
     * Normal.
     */
    override var speechRates = arrayListOf(SpeechRate.Normal, SpeechRate.Medium, SpeechRate.Fast, SpeechRate.Low)
    override var playButtonView: ZPlatformViewData? = null
    var speedButtonView: ZPlatformViewData? = null
    var labelView: ZPlatformViewData? = null
    var scrollAnchorView: ZPlatformViewData? = null
    var hiddenView: ZPlatformViewData? = null
    var visibleView: ZPlatformViewData? = null
    var pauseView: ZPlatformViewData? = null
    var playView: ZPlatformViewData? = null
    var pageCounterView: ZPlatformViewData? = null
    var speedView: ZPlatformViewData? = null
    /**
     * One-based position of the highlighted match; highlightCurrentWord passes it minus one and
     * shows it in the counter.
     */
    var currentWordIndex = 1
    var isSegmentVisible = false
    var isAutoScroll = false
    var isPlayerActive = false
    var isAutoScrollEnabled = true
    var viewportHeight = 0;
    var topOffset = 0;
    /**
     * Last scroll target set by scrollToOffset, so repeated callbacks for the same word don't
     * scroll again.
     */
    var lastScrollOffset = 0

    var isPlaying = false
    var speechEngine: ZDPTextToSpeechUtil? = null
    /**
     * Read once, when the controller is built.
     */
    var isDarkTheme: Boolean = DeskCommonUtil.getInstance().isDarkTheme()
    var isSpeakingEnabled = false
    var isWebLoaded = false
    var articleContent = ""
    /**
     * Pending delayed resume from togglePlayback; each toggle cancels it.
     */
    var speechJob: Job? = null
    var webViewBinder: ZDPortalWebViewBinder? = null


    /**
     * Marks matches of articleContent in the page from the zero-based index. The binder's callback
     * gives the total match count and the match's offset; the offset scrolls the page and the
     * count fills the counter, e.g. "2 / 5", or "0 / 0" when nothing matches.
     */
    open fun highlightCurrentWord(handler: ZPlatformOnDetailUIHandler?) {
        webViewBinder?.highLightWords(articleContent, currentWordIndex-1,) { totalWordCount, offsetHeight ->
            handler?.let { it1 -> scrollToOffset(it1, offsetHeight) }
            pageCounterView?.let {
                it.setData("${if(totalWordCount==0) 0 else currentWordIndex } / $totalWordCount")
                handler?.updateSegmentItemUI(ZPSegmentType.container, it)
            }
        }
    }

    /**
     * Shows visibleView, hides hiddenView and pushes both in one update; it also marks the player
     * inactive.
     */
    open fun showVisibleView(handler: ZPlatformOnDetailUIHandler?) {
        isSegmentVisible = true
        visibleView?.setHide(false)
        hiddenView?.setHide(true)
        isPlayerActive = false
        handler?.updateSegmentItemUI(
            ZPSegmentType.container,
            ZDPCommonUtil.getInstance(context).updateViews(
                visibleView,
                hiddenView
            )
        )
    }

    /**
     * Shows pauseView, hides playView, clears isPlaying and turns auto scroll back on, without
     * touching the speech engine.
     */
    open fun showHiddenView(handler: ZPlatformOnDetailUIHandler?) {
        isPlaying = false
        playView?.setHide(true)
        pauseView?.setHide(false)
        isAutoScrollEnabled = true
        handler?.updateSegmentItemUI(ZPSegmentType.container, ZDPCommonUtil.getInstance(context).updateViews(playView, pauseView))
    }

    /**
     * Flips isPlaying first, then picks the icon from the new value: stopped gets the play arrow,
     * playing gets ic_play_one. Each call is a toggle, so two calls leave both the state and the
     * icon as they were.
     */
    fun updatePlayIcon(handler: ZPlatformOnDetailUIHandler?) {
        isPlaying = !isPlaying
        if(!isPlaying) {
            playButtonIconView?.setImageData(null, DeskCommonUtil.getInstance().getDrawable(context, com.zoho.desk.asap.kb.R.drawable.ic_baseline_play_arrow_24))
        } else {
            playButtonIconView?.setImageData(null, DeskCommonUtil.getInstance().getDrawable(context, R.drawable.ic_play_one))
        }
        playButtonIconView?.let {
            handler?.updateSegmentItemUI(ZPSegmentType.container, it)
        }
    }

    /**
     * The icon toggle runs before the branch, so the branch reads the new state: a stop happens at
     * once, and a start waits in a Main-thread coroutine before playPauseResume.
     */
    open fun togglePlayback(handler: ZPlatformOnDetailUIHandler?) {
        // Drops a resume still waiting from an earlier tap, so a quick play-then-stop doesn't
        // restart reading after the stop.
        speechJob?.cancel()
        updatePlayIcon(handler)

        if(!isPlaying) {
            speechEngine?.stop()
        } else {
            // short pause before resuming so the engine has settled
            speechJob = CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                speechEngine?.playPauseResume()
            }
        }
    }

    /**
     * Acts only while playing unless forced, and the play action forces it. Both the engine toggle
     * and the icon flip run, and keepPlaying then sets isPlaying to true whatever the flip gave.
     */
    override fun togglePlayAndPause(force: Boolean, keepPlaying: Boolean, handler: ZPlatformOnDetailUIHandler?) {
        if (isPlaying || force) {
            speechEngine?.playPauseResume()
            updatePlayIcon(handler)
            if (keepPlaying) {
                isPlaying = true
            }
        }
    }

    // Scrolls so that the highlighted word sits around the middle of the viewport
    open fun scrollToOffset(handler: ZPlatformOnDetailUIHandler?, offset: Int) {
        // The offset is scaled by screen density and topOffset is added. E.g. offset 100 at
        // density 2 with topOffset 0 gives 200; with viewportHeight 300 (half 150) the page
        // scrolls to 50, which puts the word mid-screen.
        val scrollOffset = (offset * context.resources.displayMetrics.density).toInt() + topOffset
        val halfViewport = viewportHeight / 2
        val scrollY: Int
        // Targets within the first half viewport would need a negative scroll, so they go to the
        // top instead.
        if (scrollOffset > halfViewport) {
            // lastScrollOffset is stored before the handler check, so a target first seen with no
            // handler is also skipped next time.
            if (lastScrollOffset == scrollOffset) {
                return
            }
            lastScrollOffset = scrollOffset
            if (handler == null) {
                return
            }
            scrollY = scrollOffset - halfViewport
        } else {
            if (handler == null) {
                return
            }
            // This branch doesn't record lastScrollOffset, so repeated top targets scroll each
            // time.
            scrollY = 0
        }
        // Needs scrollAnchorView with a key: scroll() checks for it before calling, and other
        // callers must too, or the non-null assertion throws.
        handler.scrollTo(0, scrollY, true, scrollAnchorView?.key!!)
    }


    // The contract's names for the state above.
    override var ttsUtil: ZDPTextToSpeechUtil?
        get() = speechEngine
        set(value) { speechEngine = value }
    override var articleWebViewBinder: ZDPortalWebViewBinder?
        get() = webViewBinder
        set(value) { webViewBinder = value }
    override val textToSpeechIsPlaying: Boolean
        get() = isPlaying
    override val isTextToSpeechAvailable: Boolean
        get() = DeskCommonUtil.getInstance().isTextToSpeechEnabled()
    override var deviceScreenHeight: Int
        get() = viewportHeight
        set(value) { viewportHeight = value }
    override var speechRate: String
        get() = speedLabel
        set(value) { speedLabel = value }
    override var initialTagRemovedHtmlContent: String
        get() = articleText
        set(value) { articleText = value }
    override var currentTagRemovedHtml: String
        get() = speechRateKey
        set(value) { speechRateKey = value }
    override var scrollview: ZPlatformViewData?
        get() = scrollAnchorView
        set(value) { scrollAnchorView = value }
    override var speechRateButtonView: ZPlatformViewData?
        get() = speedButtonView
        set(value) { speedButtonView = value }
    override var isInArticleSearchAvailable = false
    override var listenButtonDisplayed = true
    override var onPauseCalled = false
    override var currentReadingLineOffset = 0
    override var inArticleSearchedText: String? = null
    override var webView: ZPlatformViewData? = null
    override var listenButtonView: ZPlatformViewData? = null
    override var playButtonIconView: ZPlatformViewData? = null
    override var inArticleView: ZPlatformViewData? = null
    override var inArticleSearchView: ZPlatformViewData? = null
    /**
     * The counter the contract names is the same view that highlightCurrentWord writes to.
     */
    override var inArticleTotalWordCountLabelView: ZPlatformViewData?
        get() = pageCounterView
        set(value) { pageCounterView = value }
    override var buttonContentWrapperView: ZPlatformViewData? = null
    var totalSegments = 0

    /**
     * Unlike updatePlayIcon, this draws the icon from isPlaying without flipping it, so callers
     * set isPlaying first.
     */
    private fun showPlayIcon(handler: ZPlatformOnDetailUIHandler?) {
        playButtonIconView?.let {
            it.setImageData(null, DeskCommonUtil.getInstance().getDrawable(context, if (isPlaying) R.drawable.ic_play_one else R.drawable.ic_baseline_play_arrow_24))
            handler?.updateSegmentItemUI(ZPSegmentType.container, it)
        }
    }

    /** Back to the listen button: the player is hidden and nothing is read. */
    override fun listenButtonState(uiHandler: ZPlatformOnDetailUIHandler?) {
        // The engine isn't touched here; localeChanged resets it before calling this.
        isPlaying = false
        listenButtonDisplayed = true
        listenButtonView?.setHide(false)
        playButtonView?.setHide(true)
        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, ZDPCommonUtil.getInstance(context).updateViews(listenButtonView, playButtonView))
    }

    /** The listen button gives way to the player, which starts reading. */
    private fun listen(uiHandler: ZPlatformOnDetailUIHandler?) {
        listenButtonDisplayed = false
        listenButtonView?.setHide(true)
        playButtonView?.setHide(false)
        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, ZDPCommonUtil.getInstance(context).updateViews(listenButtonView, playButtonView))
        // isPlaying is set after the engine starts and before the icon is drawn, so showPlayIcon
        // shows the playing icon.
        speechEngine?.playPauseResume()
        isPlaying = true
        showPlayIcon(uiHandler)
    }

    /**
     * Find in the article (with read-aloud on): the reading stops, read-aloud goes back to its first stage (Listen) and
     * the in-article search takes its place.
     */
    override fun textToSpeechInitialStage(uiHandler: ZPlatformOnDetailUIHandler?) {
        // Order matters: localeChanged resets the engine and restores the listen button, then
        // inArticleState hides the whole button wrapper behind the search bar.
        localeChanged(uiHandler)
        inArticleState(uiHandler)
    }

    /** The in-article search bar takes the place of the read-aloud buttons. */
    override fun inArticleState(uiHandler: ZPlatformOnDetailUIHandler?) {
        isInArticleSearchAvailable = true
        inArticleView?.setHide(false)
        buttonContentWrapperView?.setHide(true)
        uiHandler?.updateSegmentItemUI(ZPSegmentType.container, ZDPCommonUtil.getInstance(context).updateViews(inArticleView, buttonContentWrapperView))
    }

    /** Pauses the reading when the screen pauses (resume false) and resumes it when the screen comes back. */
    override fun resumePause(uiHandler: ZPlatformOnDetailUIHandler?, resume: Boolean) {
        // isPlaying is set to the requested direction rather than flipped, so the icon matches
        // whether the screen paused or came back.
        onPauseCalled = !resume
        speechEngine?.playPauseResume()
        isPlaying = resume
        showPlayIcon(uiHandler)
    }

    override fun scroll(uiHandler: ZPlatformOnDetailUIHandler?, offset: Int) {
        // The guard keeps the key assertion in scrollToOffset from failing.
        if (scrollAnchorView?.key != null) scrollToOffset(uiHandler, offset)
    }

    /** Reading in the old language stops. */
    override fun localeChanged(uiHandler: ZPlatformOnDetailUIHandler?) {
        // reset runs first so reading stops before the listen button comes back.
        speechEngine?.reset()
        listenButtonState(uiHandler)
    }

    override fun onAction(actionKey: String, uiHandler: ZPlatformOnDetailUIHandler?) {
        // Unknown keys fall through and do nothing.
        when (actionKey) {
            "zpTtsListen" -> listen(uiHandler)
            "zpTtsPlay" -> togglePlayAndPause(true, false, uiHandler)
            "zpTtsReset" -> localeChanged(uiHandler)
            "zpTtsSpeechRate" -> {
                // The next rate in the list, round.
                val next = speechRates[(speechRates.indexOfFirst { "${it.rate}x" == speedLabel } + 1) % speechRates.size]
                speedLabel = "${next.rate}x"
                // The engine gets the new rate along with whether it is playing now, and the
                // button label is updated and pushed in the same step.
                speechEngine?.changeSpeechRate(next.rate, isPlaying)
                speedButtonView?.let { uiHandler?.updateSegmentItemUI(ZPSegmentType.container, it.setData(speedLabel)) }
            }
        }
    }

    /** The article's text is handed to the reader once the page has loaded. */
    override fun onWebContentLoaded(uiHandler: ZPlatformOnDetailUIHandler?) {
        isWebLoaded = true
        if (isTextToSpeechAvailable) {
            // The callback gives plain text and HTML. Non-empty HTML replaces articleText for
            // later conversions, and the trimmed plain text is what the engine reads.
            webViewBinder?.getAsPlainText(articleText) { content, html ->
                if (html.isNotEmpty()) articleText = html
                speechEngine?.setContentToSpeech(content.trim())
            }
        }
    }

    /** The words typed in the in-article search are marked in the page, which answers their count (shown) and scrolls to the first. */
    override fun onTextChange(uiHandler: ZPlatformOnDetailUIHandler?, changedText: String?) {
        inArticleSearchedText = changedText
        // Null search text becomes empty, and each new query starts again at the first match.
        articleContent = changedText ?: ""
        currentWordIndex = 1
        highlightCurrentWord(uiHandler)
    }
}
