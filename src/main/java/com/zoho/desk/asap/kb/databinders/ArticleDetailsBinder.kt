package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.util.ArticleFeedbackFormOnDislike
import com.zoho.desk.asap.common.ZDPortalConfiguration
import com.zoho.desk.asap.common.databinders.ZDPortalAttachmentsBridge
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPTextToSpeechUtil
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.ZDPortalKB
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.asap.kb.utils.ArticleSpeechController
import com.zoho.desk.asap.kb.utils.ArticleSpeechController2
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.zoho.desk.asap.common.R as CommonR

/**
 * Binds the article detail screen: header fetch, body, vote bar, attachments, tags, related and
 * previous/next lists, text-to-speech and in-article search. Speech and search state comes from
 * the ArticleSpeechController delegate.
 */
class ArticleDetailsBinder(private val c: Context) : ZDPortalDetailsBinder(c, ZDPCommonConstants.KB_ID),
    ArticleSpeechController2 by ArticleSpeechController(c) {

    /**
     * "-1" is the placeholder id until arguments are read or the fetched article supplies its real
     * id.
     */
    internal var articleId = "-1"
    private var kbRepository = KbRepository.getInstance(c)
    private var kbUtil = KBConfigManager.instance
    /**
     * Remembered so initialize can tell whether the portal language changed since this binder last
     * ran.
     */
    internal var articleLocale = kbUtil.resolveLocale(context)
    private var articleData: KBArticleEntity? = null
    private var articlePermaLink: String? = null
    private var articleTitle: String? = null
    private var categoryTitle = ""

    private var likeCountView: ZPlatformViewData? = null
    private var likeIconView: ZPlatformViewData? = null
    private var dislikeCountView: ZPlatformViewData? = null
    private var dislikeIconView: ZPlatformViewData? = null

    var attachmentsList: List<ASAPAttachment>? = null

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        val newLocale = kbUtil.resolveLocale(context)
        // A language change drops the cached article so getZPlatformHeaderData fetches it again in
        // the new locale instead of serving stale content.
        if(newLocale != articleLocale) {
            isLocaleChanged = true
            currentContentData = null
            articleData = null
            articleLocale = newLocale
        }
        // The flag can also come from the base class. In either case, error states show the "not
        // available in this language" text and image instead of the generic fetch failure.
        if(isLocaleChanged) {
            localeChanged(uiHandler)
            serverErrorImg = R.drawable.zdp_ic_lang_error
            serverErrorImgDark = R.drawable.zdp_ic_lang_error_night
            serverErrorHeaderRes = R.string.DeskPortal_Helpcenter_article_not_available
            serverErrorDescRes = deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Helpcenter_article_not_available_for_lang,
                zdpCommonUtil.getLanguageFromLocale(articleLocale)
            )
        }
        else
        {
            serverErrorHeaderRes = R.string.DeskPortal_Errormsg_article_fetch_failed
        }
        // Falls back to "-1" when the bundle has no "articleId", which is the normal case for a
        // permalink launch.
        articleId = arguments?.getString("articleId", "-1")!!
        articlePermaLink = arguments?.getString("kbPermaLink")
        this.screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
        articleTitle = arguments?.getString("articleTitle")
        arguments?.getString("categoryName")?.let {
            // A blank or whitespace-only category name keeps the help center title set just above.
            screenTitle = if (it.trim() == "") screenTitle else it
        }
        // A permalink launch reports the permalink in place of the article id and title
        triggerAnEvent(
            ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
            ZDeskEvents.Event.LAUNCH,
            if (articlePermaLink != null) {
                ZDeskEvents.SourceOfTheEvent.KB_LAUNCH_WITH_PERMA_LINK
            } else {
                ZDeskEvents.SourceOfTheEvent.ARTICLES_LIST
            },
            null,
            if (articlePermaLink != null) null else articleId,
            articlePermaLink ?: articleTitle
        )
        // Success is reported before the segments are rendered. The container render then drives
        // getZPlatformHeaderData, which loads the article.
        onSuccess.invoke()
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        // The speech engine is created only on a fresh start. After a state restore, the ttsUtil
        // already in place is reused rather than replaced.
        if (uiHandler?.getSavedInstanceState() == null && DeskCommonUtil.getInstance().isTextToSpeechEnabled()) {
            ttsUtil = ZDPTextToSpeechUtil()
            ttsUtil?.initialiseTTS(context, articleId)
            ttsUtil?.setTitle(articleTitle)
        }
        // After a language change, the speech rate goes back to the first entry in speechRates.
        // Whether speech is playing is passed through so playback is not lost.
        if (isLocaleChanged && DeskCommonUtil.getInstance().isTextToSpeechEnabled()) {
            ttsUtil?.changeSpeechRate(
                speechRates[0].rate,
                textToSpeechIsPlaying
            )
        }
        deviceScreenHeight = context.resources.displayMetrics.heightPixels
        // Highlight callbacks run off the main thread, so scrolling is posted to Main. Only a
        // non-empty sentence that is being highlighted scrolls the view.
        ttsUtil?.setHighLightListener { sentence, isHighlighted ->
            CoroutineScope(Dispatchers.Main).launch {
                if (sentence.isNotEmpty() && isHighlighted) {
                    scroll(detailUIHandler, currentReadingLineOffset)
                }
            }
        }
        // On reset, the scroll view goes back to the top, speech state is cleared, and the listen
        // button is redrawn on the main thread.
        ttsUtil?.resetContent {
            scrollview?.key?.let { scrollViewKey ->
                uiHandler?.scrollTo(0, 0, true, scrollViewKey)
            }
            ttsUtil?.reset()
            CoroutineScope(Dispatchers.Main).launch {
                listenButtonState(uiHandler)
            }
        }

    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)

        kbUtil.localizeViewItems(context, items)
        return items
    }

    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        items.forEach {
            when (it.key) {
                "zpShareHolder" -> {
                    // The holder hides only when both share and in-article search are disabled.
                    // With either one on, there is an action to show.
                    it.setHide(!DeskCommonUtil.getInstance().isShareEnabled() && !DeskCommonUtil.getInstance().isInArticleSearchEnabled())
                }
                "zpShareIcon" -> {
                    // Both enabled shows the "more" icon, which opens a menu. Search alone shows
                    // the search icon. Otherwise the share icon is shown.
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            if (DeskCommonUtil.getInstance().isShareEnabled() && DeskCommonUtil.getInstance().isInArticleSearchEnabled()) {
                                CommonR.drawable.zdp_action_more_hori
                            } else {
                                if (DeskCommonUtil.getInstance().isInArticleSearchEnabled()) {
                                    CommonR.drawable.zdp_ic_action_search
                                } else {
                                    CommonR.drawable.zdp_ic_article_share
                                }
                            }
                        ), null, null
                    )
                }
                "zpCommentsIcon" -> {
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment),
                        null,
                        null
                    )
                }
                "zpHelpFullLabel" -> {
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_detail_vote_description
                        ), null, null
                    )
                }
                "zpThumpsUpCount" -> {
                    // The count and icon views are kept so updateVoteCountInUI can change them
                    // after a vote without rebinding the whole bar. A null count shows no text.
                    it.setData(articleData?.likeCount?.toString(), null, null)
                    likeCountView = it
                }
                "zpThumpsUpIcon" -> {
                    likeIconView = it
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            if (articleData?.likeOrDislike == 1) {
                                R.drawable.zdp_ic_thumbs_up_fill
                            } else {
                                R.drawable.zdp_ic_thumbs_up
                            }
                        ),
                        null,
                        null
                    )
                }
                "zpThumpsDownCount" -> {
                    it.setData(articleData?.dislikeCount?.toString(), null, null)
                    dislikeCountView = it
                }
                "zpThumpsDownIcon" -> {
                    dislikeIconView = it
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            if (articleData?.likeOrDislike == 2) {
                                R.drawable.zdp_ic_thumbs_down_fill
                            } else {
                                R.drawable.zdp_ic_thumbs_down
                            }
                        ),
                        null,
                        null
                    )
                }
            }
        }

        return items
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val article = data.data as? KBArticleEntity
        val tags = article?.tags
        // The submit-ticket and live-chat holder is bound before the per-key loop, so the loop can
        // still adjust the same items.
        bindSubmitTicketLiveChatHolder(items)

        items.forEach {

            when (it.key) {
                "zparticletitle" -> {
                    it.setData(article?.title, null, null)
                }
                "zpListenButtonHolder" -> {
                    // The listen holder and the play holder are mirror images: exactly one of them
                    // is visible, depending on listenButtonDisplayed.
                    it.setHide(!listenButtonDisplayed)
                    listenButtonView = it
                }
                "zpPlayButtonHolder" -> {
                    it.setHide(listenButtonDisplayed)
                    playButtonView = it
                }
                "zpOtherInfoHolder" -> {
                    otherItemsHolder = it
                }
                "zpTtsListenIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.ic_tts_volume,
                        ), null, null
                    )
                }
                "zpTtsListenLabel" -> {
                    val ttsText =
                        deskCommonUtil.getString(
                            c,
                            CommonR.string.DeskPortal_Helpcenter_article_listen
                        )
                    it.setData(ttsText, null, null)
                }
                "zpTtsPlayIconBackground" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.ic_play_two,
                        ), null, null
                    )
                }
                "zpTtsPlayIcon" -> {
                    playButtonIconView = it
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            if (!textToSpeechIsPlaying) {
                                R.drawable.ic_baseline_play_arrow_24
                            } else {
                                R.drawable.ic_play_one
                            },
                        ), null, null
                    )
                }
                "zpTtsResetIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.ic_tts_retry,
                        ), null, null
                    )
                }
                "zpTtsSpeechRateLabel" -> {
                    speechRateButtonView = it
                    it.setData(speechRate, null, null)
                }
                "zpInArticleWordCount" -> {
                    inArticleTotalWordCountLabelView = it
                    // The match counter starts at "0/0" until a search produces results.
                    it.setData("0/0", null, null)
                }
                "zpInArticleSearchInput" -> {
                    inArticleSearchView = it
                    it.setData(
                        inArticleSearchedText,
                        deskCommonUtil.getString(
                            c,
                            CommonR.string.DeskPortal_Options_search
                        ),
                        null
                    )
                }
                "zpDownItemIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_in_article_down,
                        ), null, null
                    )
                }
                "zpTtsCancelIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.ic_tts_close,
                        ), null, null
                    )
                }
                "zpUpItemIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_in_article_up,
                        ), null, null
                    )
                }
                "zpCloseItemIcon" -> {
                    it.setImageData(
                        null, deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_in_article_close,
                        ), null, null
                    )
                }
                "zpMultiChannelView" -> {
                    it.setHide(true)
                }
                "zpRelatedArticleView" -> {
                    it.setHide(true)
                }
                "zpRelatedArticleTitle" -> {
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_detail_relatedtitle
                        ), null, null
                    )
                }
                "moreIconHolder" -> {
                    it.setHide(true)
                }
                "zpAttachmentView" -> {
                    // Attachments stay hidden until getArticleAttachments has produced a non-empty
                    // list. They are also hidden when that call failed.
                    it.setHide((attachmentsList == null || attachmentsList?.isEmpty() == true))
                }
                "zpAttachmentCollectionView" -> {
                    // The bridge is built once and reused on later binds. It receives
                    // attachmentsList as it stands at first bind, which follows the attachments
                    // callback because header success waits for it.
                    if (attachmentsBridge == null) {
                        attachmentsBridge = ZDPortalAttachmentsBridge(
                            context,
                            attachmentsList,
                            articleId,
                            articleLocale,
                            1
                        ) {}
                    }
                    it.setListDataBridge(attachmentsBridge, null)
                }
                "zpArticleInfoView" -> {
                    // The info row is shown when either the author name or the date is enabled.
                    // Each child below then hides itself on its own flag.
                    it.setHide(!(kbUtil.isArticleAuthorInfoVisible || kbUtil.isArticleTimeVisible))
                }
                "zpArticleCreatorImageHolder" -> {
                    it.setHide(!(kbUtil.isArticleAuthorInfoVisible))
                }
                "zpArticleCreatorName" -> {
                    it.setHide(!(kbUtil.isArticleAuthorInfoVisible))
                    it.setData(article?.author?.name, null, null)
                }
                "zpCreatedTime" -> {
                    it.setHide(!(kbUtil.isArticleTimeVisible))
                    kbUtil.resolveLocale(context)
                    val timeToDate = deskCommonUtil.getDisplayTime(
                        context,
                        article?.modifiedTime ?: article?.createdTime
                    )
                    val dateString: String =
                        deskCommonUtil.getFullDisplayDate(context, timeToDate)
                    val textToDisplay =
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_last_updated_time,
                            dateString
                        )
                    it.setData(textToDisplay, null, null)
                }
                "zpUserImage" -> {
                    it.setImageData(
                        deskCommonUtil.getPlaceHolderText(article?.author?.name),
                        null,
                        article?.author?.photoURL,
                        null
                    )
                }
                "zpfaqcontent" -> {

                    webView = it
                    articleWebViewBinder =
                        ZDPortalWebViewBinder(
                            context,
                            article?.answer,
                            handleBlockQuote = false,
                            isEditable = false,
                            KBConfigManager.instance.getArticleCssUrl(context),
                            onContentLoadedCallback = onContentLoaded
                        )
                    it.setWebViewDataBridge(articleWebViewBinder)

                }

                "zpArticleTagsView" -> {
                    // Tags are hidden when the list is null or empty, or when the tags preference
                    // is off.
                    it.setHide(tags?.isNotEmpty() != true || !(prefUtil.isTagsVisible()))
                }
                "scrollViewHolder" -> {
                    scrollview = it
                }
                "zpTagsChipView" -> {
                    val chipBinder =
                        TagsChipBinder(
                            context,
                            articleData?.categoryId,
                            tags
                        )
                    chipBinder.isHideSideMenu = isHideSideMenu
                    it.setListDataBridge(chipBinder, null)
                }
                "zpRelatedArticleGridView" -> {
                    it.setListDataBridge(
                        RelatedArticlesBinder(context, articleId,
                            articleLocale,
                            isHideSideMenu,
                            { togglePlayAndPause(uiHandler = uiHandler) },
                            { uiHandler?.updateSegmentItemUI(ZPSegmentType.container, items) }),
                        null
                    )
                }
                "zpMultiChannelTitle" -> {
                    it.setData(articleData?.categoryName, null, null)
                }
                "zpMultiChannelListView" -> {
                    it.setListDataBridge(
                        ArticlesListBinder(
                            c,
                            articleType = "prevNextArticles",
                            articleData = articleData,
                            articleLocale = articleLocale,
                            canHideSideMenu = isHideSideMenu,
                            onArticleClicked = { togglePlayAndPause(uiHandler = uiHandler) },
                            onArticlesLoaded = { uiHandler?.updateSegmentItemUI(ZPSegmentType.container, items) }
                        ),
                        null
                    )
                }
                "zpInArticleSearchContainer" -> {
                    inArticleView = it
                    it.setHide(!isInArticleSearchAvailable)
                }
                "zpTextToSpeechContainer" -> {
                    buttonContentWrapperView = it
                    it.setHide(!isTextToSpeechAvailable)
                }
            }
        }
        return items
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // Cached content is returned without a network call. It is cleared on a language change so
        // a fresh fetch happens.
        currentContentData?.let {
            onHeaderSuccess(it)
        } ?: run {
            // A non-empty permalink takes priority over the id, and byPermaLink tells the
            // repository how to look it up.
            val id =
                if (!articlePermaLink.isNullOrEmpty()) articlePermaLink!! else articleId
            kbRepository.getArticle(
                onSuccess = {
                    articleId = it.id
                    val prevLocale = articleLocale
                    articleLocale = it.locale
                    articleData = it
                    val pref = kbUtil.getSearchScope(context)
                    when (pref) {
                        // CATEGORY scope searches from the root category and SECTION scope from
                        // the article's own category. Any other scope leaves
                        // currentKBSearchCategory unchanged.
                        ZDPortalKB.SearchScope.CATEGORY -> {
                            currentKBSearchCategory = it.rootCategoryId
                        }
                        ZDPortalKB.SearchScope.SECTION -> {
                            currentKBSearchCategory = it.categoryId
                        }
                        else -> {

                        }
                    }

                    if (prevLocale != it.locale) {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().passOn()
                                .setRequestKey("reqKeyLocaleChange")
                                .add()
                                .setNavigationKey("asapAlertDialogScreen")
                                .passData(getBundle("reqKeyLocaleChange"))
                                .build()
                        )
                    } else {
                        currentContentData = ZPlatformContentPatternData(
                                articleId, it
                            )
                        // Header success is reported only after the attachment request finishes,
                        // whether it succeeds or fails. On failure, attachmentsList keeps its
                        // previous value. The handler also keeps the files as attachmentData,
                        // which download-all saves.
                        kbRepository.getArticleAttachments(
                            articleId,
                            articleLocale,
                            AttachmentsSuccessHandler(this, onHeaderSuccess),
                            {
                                onHeaderSuccess(currentContentData)
                            })
                    }
                },
                onFailure = {
                    invokeOnFail(onFail, it)
                },
                articleId = id,
                byPermaLink = !articlePermaLink.isNullOrEmpty()
            )
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        onAction(actionKey, uiHandler)
        when (actionKey) {
            "zpThumpsUp" -> {
                // An up-vote leaves speech running. A down-vote pauses it first because it may
                // open the feedback form.
                checkAndVote(1)
            }
            "zpThumpsDown" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                checkAndVote(0)
            }
            "zpArticleMoreClicked" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                // With share and search both on, a menu is shown and the choice comes back through
                // onResultData under "zpArticleMoreClicked".
                if (DeskCommonUtil.getInstance().isShareEnabled() && DeskCommonUtil.getInstance()
                        .isInArticleSearchEnabled()
                ) {
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke()
                            .setRequestKey(actionKey)
                            .add()
                            .passData(getBundle(actionKey))
                            .build()
                    )
                } else {
                    if (DeskCommonUtil.getInstance()
                            .isTextToSpeechEnabled() && DeskCommonUtil.getInstance()
                            .isInArticleSearchEnabled()
                    ) {
                        // If the speech or search controls are already available, the search state
                        // opens directly. Otherwise an alert is shown first, and its answer
                        // returns under "findText".
                        if (listenButtonDisplayed || isInArticleSearchAvailable) {
                            inArticleState(uiHandler)
                        } else {
                            navHandler?.startNavigation(
                                ZPlatformNavigationData.invoke().passOn()
                                    .setRequestKey("findText")
                                    .add()
                                    .setNavigationKey("asapAlertDialogScreen")
                                    .passData(getBundle("findText"))
                                    .build()
                            )
                        }
                    } else if (DeskCommonUtil.getInstance().isInArticleSearchEnabled()) {
                        // Search does not open while speech is playing.
                        if (textToSpeechIsPlaying) {
                            return
                        }
                        inArticleState(uiHandler)
                    } else {
                        // With neither search nor speech, the button shares the article URL
                        // directly. An empty string is used when no URL is known.
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.Builder().passOn()
                                .setShareIntentData(articleData?.webUrl ?: "", "text/plain")
                                .setNavigationKey("startShareAction")
                                .build()
                        )
                    }
                }
            }
            "zpsearch" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }

            "zpArticleComment" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                triggerAnEvent(
                    ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.KB_ARTICLE_COMMENTS_CLICK,
                    articleId,
                    articleTitle
                )
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "onLangChoserClick" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "onMenuClick" -> {
                togglePlayAndPause(uiHandler = uiHandler)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(getBundle(actionKey)).build()
                )
            }
            "zpSubmitRequestButtonClicked" -> {
                triggerAnEvent(
                    ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.SUBMIT_TICKET_CLICK,
                    articleId,
                    articleTitle
                )
            }
            "zpChatWithAIBotButtonClicked" -> {
                triggerAnEvent(
                    ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                    ZDeskEvents.Event.CLICK,
                    null,
                    ZDeskEvents.ActionName.LIVE_CHAT_CLICK,
                    articleId,
                    articleTitle
                )
            }
        }
    }

    /**
     * Menu, locale-alert, search and language-picker bundles return early. All other keys,
     * including "zpThumpsDown", "zpArticleComment" and "findText", fall through and carry the
     * article id, title and locale.
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        when (actionKey) {
            "zpThumpsDown" -> {

            }
            "zpArticleComment" -> {

            }
            "zpArticleMoreClicked" -> {
                val actionList = arrayListOf<ZDPActionField>()
                actionList.add(
                    ZDPActionField(
                        "share",
                        R.drawable.zdp_ic_article_share,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Options_share
                        )
                    )
                )
                actionList.add(
                    ZDPActionField(
                        "findText",
                        R.drawable.zdp_ic_article_search,
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_article_findText
                        )
                    )
                )
                // The menu is sent as JSON. The selected entry's first field ("share" or
                // "findText") is what onResultData matches.
                bundle.putString("menuData", gson.toJson(actionList))
                return bundle
            }
            "reqKeyLocaleChange" -> {
                bundle.putString(
                    "alertMsg",
                    deskCommonUtil.getString(
                        c,
                        R.string.DeskPortal_Helpcenter_artcle_diff_lang_popup_msg,
                        articleLocale
                    )
                )
                return bundle
            }
            "zpsearch" -> {
                return bundle
            }
            "onLangChoserClick" -> {
                bundle.putString("reqKey", actionKey)
                // The language picker receives the full language list and the current selection.
                // Its result is handled by the base class under "onLangChoserClick".
                bundle.putString("menuData", kbUtil.getLocalesJson(context))
                bundle.putString("selectedValues", kbUtil.resolveLocale(context))
                return bundle
            }
        }
        bundle.putString("articleIdFrmDetails", articleId)
        bundle.putString("articleTitle", articleTitle)
        bundle.putString("articleLocale", articleLocale)
        return bundle
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)

        when (requestKey) {
            "zpArticleMoreClicked" -> {
                when (data?.getString("selectedMenu")) {
                    "share" -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.Builder().passOn()
                                .setShareIntentData(articleData?.webUrl ?: "", "text/plain")
                                .setNavigationKey("startShareAction")
                                .build()
                        )
                    }
                    "findText" -> {
                        if (DeskCommonUtil.getInstance().isInArticleSearchEnabled()) {
                            if (listenButtonDisplayed || isInArticleSearchAvailable) {
                                if (!DeskCommonUtil.getInstance().isTextToSpeechEnabled()) {
                                    inArticleState(uiHandler)
                                } else {
                                    textToSpeechInitialStage(uiHandler)
                                }
                            } else {
                                navHandler?.startNavigation(
                                    ZPlatformNavigationData.invoke().passOn()
                                        .setRequestKey("findText")
                                        .add()
                                        .setNavigationKey("asapAlertDialogScreen")
                                        .passData(getBundle("findText"))
                                        .build()
                                )
                            }
                        }
                    }
                }
            }
            "reqKeyLocaleChange" -> {
                // Speech is reset whatever the answer. OK switches the portal to the article's
                // locale and refreshes the screen, while cancel leaves the screen.
                ttsUtil?.reset()
                if (data?.getString("alertRes") == "zdp_alert_ok") {
                    ZDPortalConfiguration.setLanguage(articleLocale)
                    uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
                    uiHandler?.refresh()
                } else if (data?.getString("alertRes") == "zdp_alert_cancel") {
                    navHandler?.onBackPressed()
                }
            }
            "findText" -> {
                if (data?.getString("alertRes") == "zdp_alert_ok") {
                    if (DeskCommonUtil.getInstance().isTextToSpeechEnabled()) {
                        textToSpeechInitialStage(uiHandler)
                    }
                } else if (data?.getString("alertRes") == "zdp_alert_cancel") {
                    // If the find-text alert is dismissed, speech resumes through the play check.
                    togglePlayAndPause(isPlayCheck = true, uiHandler = uiHandler)
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // A refresh after retry re-runs the header fetch, because the failed attempt cached no
        // content.
        uiHandler?.refresh()
    }

    /**
     * Applies a vote locally: type 1 is a like and type 0 is a dislike, and any other value
     * changes nothing. A count of 4 becomes 5, and a missing count becomes 1. Only the changed
     * views are sent to the bottom bar.
     */
    private fun updateVoteCountInUI(type: Int) {
        val updatedData = arrayListOf<ZPlatformViewData>()
        if (type == 1) {
            articleData?.likeOrDislike = 1
            articleData?.likeCount = (articleData?.likeCount ?: 0) + 1
            likeCountView?.let {
                it.setData(articleData?.likeCount?.toString(), null, null)
                updatedData.add(it)
            }
            likeIconView?.let {
                it.setImageData(
                    null, deskCommonUtil.getDrawable(
                        c, R.drawable.zdp_ic_thumbs_up_fill
                    ), null, null
                )
                updatedData.add(it)
            }
        } else if (type == 0) {
            articleData?.likeOrDislike = 2
            articleData?.dislikeCount = (articleData?.dislikeCount ?: 0) + 1
            dislikeCountView?.let {
                it.setData(articleData?.dislikeCount?.toString(), null, null)
                updatedData.add(it)
            }
            dislikeIconView?.let {
                it.setImageData(
                    null, deskCommonUtil.getDrawable(
                        c, R.drawable.zdp_ic_thumbs_down_fill
                    ), null, null
                )
                updatedData.add(it)
            }
        } else {
            return
        }
        uiHandler?.updateSegmentItemUI(
            ZPSegmentType.bottomNavigationBar,
            updatedData
        )
    }

    /**
     * Votes are sent only once the article is loaded and only when the user has not voted yet
     * (likeOrDislike == 0), so a second tap does nothing. The UI updates only after the server
     * accepts the vote.
     */
    private fun checkAndVote(type: Int) {
        articleData?.let {
            if (it.likeOrDislike == 0) {
                kbRepository.voteArticle(
                    onSuccess = {
                        updateVoteCountInUI(type)
                        triggerAnEvent(
                            ZDeskEvents.ScreenName.KB_ARTICLE_DETAILS,
                            ZDeskEvents.Event.CLICK,
                            null,
                            if (type == 1) ZDeskEvents.ActionName.KB_ARTICLE_UP_VOTE else ZDeskEvents.ActionName.KB_ARTICLE_DOWN_VOTE,
                            articleId,
                            articleTitle
                        )
                        // A dislike opens the feedback form unless it is configured as hidden
                        if (type == 0) {
                            // A successful dislike opens the feedback form unless the preference
                            // says to hide it. The form receives the bundle from
                            // getBundle("zpThumpsDown").
                            if(prefUtil.showFeedbackFormOnDislike() != ArticleFeedbackFormOnDislike.HIDE.key) {
                                navHandler?.startNavigation(
                                    ZPlatformNavigationData.invoke()
                                        .add()
                                        .passData(getBundle("zpThumpsDown"))
                                        .build()
                                )
                            }
                        }
                    },
                    onFailure = {
                        zdpCommonUtil.checkAndGetErrorMsg(it, -1)?.let { msg ->
                            uiHandler?.showToast(msg)
                        }
                    },
                    type = type == 1,
                    articleId = articleId,
                    locale = articleLocale
                )
            }
        }
    }

    /**
     * Supplies the share URL, the id for audio sharing, and the speech alert texts to screens
     * launched from here.
     */
    override fun passData(): Bundle? {
        val bundle = Bundle()
        bundle.putString("urlToShare", articleData?.webUrl)
        bundle.putString("audioToShare", articleId)
        bundle.putString(
            "alertMsg",
            deskCommonUtil.getString(
                context,
                CommonR.string.DeskPortal_Helpcenter_article_speechAlert_message
            )
        )
        bundle.putString(
            "alertTitle",
            deskCommonUtil.getString(
                context,
                CommonR.string.DeskPortal_Helpcenter_article_speechAlert_title
            )
        )
        bundle.putString(
            "alertPositiveButton",
            deskCommonUtil.getString(
                context,
                CommonR.string.DeskPortal_Options_search
            )
        )
        return bundle
    }

    override fun onWebContentLoaded() {
        super.onWebContentLoaded()
        // The bottom bar is rendered again once the body loads, so the vote counts and icons
        // reflect articleData, which is set by then.
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        onWebContentLoaded(uiHandler)
    }

    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        onTextChange(uiHandler, changedText)
    }

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        // The speech engine is released before leaving, so audio does not continue after the
        // screen closes.
        ttsUtil?.stopAndRelease()
        return super.onBackPressed()
    }

    override fun onPause() {
        // Only active playback is paused. A paused state is left as it is.
        if (textToSpeechIsPlaying) {
            resumePause(uiHandler, false)
        }
    }

    override fun onResume() {
        // Playback resumes only if an earlier pause happened and speech is not already playing.
        if (onPauseCalled && !textToSpeechIsPlaying) {
            resumePause(uiHandler, true)
        }
    }

}
