/*
 * Serves as the shared base for detail screens, filling the platform's view items with strings,
 * icons and visibility and turning action keys into navigation. initialize stores the UI and
 * navigation handlers and reads the arguments, and the bind methods then fill items by key and
 * keep references to some of them. Hidden holders and the bottom actions appear only once
 * onContentLoaded runs. The download-all flow goes from doPerform, which opens a document writer,
 * to onResultData, which gets the destination and starts the download, to
 * updateAttachmentDownloadViews, which switches the label, progress and tick views. Back press and
 * resume from the back stack send results, pop screens that were queued for removal and restart
 * the screen when the language has changed.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.load.model.GlideUrl
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.AttachmentStatus
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.DeskFileHandler2
import com.zoho.desk.asap.common.utils.ZDPAttachmentUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * The context is read when the helper fields below are created, so assigning a new context later
 * does not change those helpers.
 */
abstract class ZDPortalDetailsBinder(
    var context: Context,
    var currentModuleId: String? = null
) : ZPlatformDetailDataBridge {

    /**
     * Captured in bindSubmitTicketLiveChatHolder and kept hidden until onContentLoaded shows it.
     */
    var liveChatHolder: ZPlatformViewData? = null
    var submitTicketHolder: ZPlatformViewData? = null
    /**
     * Drives the download-all flow: when it is null, the download-all action does nothing. Its
     * size, or null, is passed to bindAttachmentHolder.
     */
    var attachmentData: ArrayList<ZDPortalAttachmentData>? = null
    var attachmentsBridge: ZDPortalAttachmentsBridge? = null
    /**
     * These three views are captured while binding and switched by updateAttachmentDownloadViews,
     * which shows one of them at a time.
     */
    private var downloadAllLabelView: ZPlatformViewData? = null
    private var downloadAllProgressView: ZPlatformViewData? = null
    private var downloadAllTickIcon: ZPlatformViewData? = null
    /**
     * Captured in bindTopNavigation, so showHideToolbarProgress does nothing until the top bar has
     * been bound.
     */
    var toolBarProgressBar: ZPlatformViewData? = null
    /**
     * Both search category ids are put into the bundle for the zpsearch navigation.
     */
    var currentKBSearchCategory: String? = null
    var currentCommunitySearchCategory: String? = null
    /**
     * Not assigned in this class; when it is non-null, onContentLoaded shows it together with the
     * other holders.
     */
    var otherItemsHolder: ZPlatformViewData? = null
    /**
     * Assigned only in the download-all branch of doPerform, just before it is used; reading it
     * any earlier would throw.
     */
    private lateinit var zipFileName: String
    var shareViewHolder: ZPlatformViewData? = null
    /**
     * Read from the arguments; it hides the menu and search icons in the top bar.
     */
    var isHideSideMenu: Boolean = false
    var uiHandler: ZPlatformOnDetailUIHandler? = null
    var navHandler: ZPlatformOnNavigationHandler? = null
    /**
     * Set by bindDataError to true only for the data error, network error and no-data states.
     */
    var isErrorShowing: Boolean = false
    /**
     * Set to true when resumeFromBackStack detects a language change; it is never reset to false
     * in this class.
     */
    var isLocaleChanged: Boolean = false
    /**
     * These helpers are created once from the constructor context.
     */
    val deskFileHandler = DeskFileHandler2(context)
    val zdpCommonUtil = ZDPCommonUtil.getInstance(context)
    val attachmentUtil = ZDPAttachmentUtil.getInstance(context)
    val deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)

    /**
     * Set the common error res here when override this [Error] in base class
     * */
    var serverErrorHeaderRes: Int = R.string.DeskPortal_Errormsg_server_error_general
    /**
     * Resolved at construction and again in initialize, so the text matches the language that is
     * current when the screen starts.
     */
    var serverErrorDescRes = deskCommonUtil.getString(
        context,
        R.string.DeskPortal_errormsg_server_error_desc
    )
    var serverErrorImg: Int = R.drawable.zdp_ic_server_error
    var serverErrorImgDark: Int = R.drawable.zdp_ic_server_error_night
    var noDataErrorRes: Int = R.string.DeskPortal_Nodatamsg_general
    /**
     * Derived from noDataErrorRes at construction only; later changes to noDataErrorRes affect the
     * header text in bindDataError but not this description.
     */
    var noDataErrorDescRes =
        deskCommonUtil.getString(context, noDataErrorRes)
    var noDataErrorImg: Int = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark: Int = R.drawable.zdp_ic_no_data_night
    var screenTitle: String = ""
    var paginationTitle: String = ""
    var gson = Gson()
    var addBtnMsg: Int = -1

    /**
     * When true, onBackPressed returns reqKey with getBundleForBackPress instead of the default
     * result.
     */
    var needToPassDataOnBackPress: Boolean = false
    var needRefresh: Boolean = false

    /**
     * The below properties are saved for detail binder to bindState of an item from the widgets in a Pattern
     * */
    var reqKey: String = ""
    /**
     * Compared in resumeFromBackStack to detect that the app language changed while this screen
     * was in the back stack.
     */
    private var localLanguage = deskCommonUtil.getLanguage()
    var currentContentData : ZPlatformContentPatternData? = null

    /**
     * Must run before binding, because the bind methods and actions use the handlers and flags
     * stored here.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The bottom actions stay hidden until onContentLoaded clears this flag.
        isHideBottomActions = true
        // These are re-resolved here, so a subclass that wants custom texts must set them after
        // initialize.
        serverErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Nodatamsg_general)
        uiHandler = detailUIHandler
        navHandler = navigationHandler
        // When the key is absent, reqKey keeps its empty default.
        arguments?.getString("reqKey")?.let {
            reqKey = it
        }
        // getBoolean returns false for a missing key, so this let block always runs, and a missing
        // key leaves isHideSideMenu false.
        arguments?.getBoolean("isHideSideMenu")?.let {
            isHideSideMenu = it
        }
        // Taken again here so the language-change check in resumeFromBackStack compares against
        // the language at start-up.
        localLanguage = deskCommonUtil.getLanguage()
        navHandler?.subscribeForResult("onLangChanged")
    }

    /**
     * Binds the attachment holder, then sets text and icons by key, and keeps references to the
     * holders and download views it later changes; keys it does not know are left untouched.
     */
    fun bindSubmitTicketLiveChatHolder(items: ArrayList<ZPlatformViewData>) {
        ZDPAttachmentUtil.getInstance(context)
            .bindAttachmentHolder(items, attachmentData?.size)
        for (item in items) {
            when (item.key) {
                "zpSubmitRequestTitle" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Helpcenter_title_submit_ticket_option
                    )
                )

                "zpSubmitRequestDescription" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Helpcenter_title_submit_ticket_desc
                    )
                )

                "zpSubmitRequestIcon" -> item.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_details_submit_ticket
                    )
                )

                "zpChatWithAIBotIcon" -> item.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_details_chat
                    )
                )

                "zpChatWithAIBotTitle" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_gc_homeTitle
                    )
                )
                "zpChatWithAIBotDescription" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_gc_homeDescription
                    )
                )
                "zpChatWithAIBotButton" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_chat_button
                    )
                )
                "zpSubmitRequestButton" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Dashboard_addticket_button
                    )
                )
                "zpChatWithAIBotHolder" -> {
                    // Hidden at bind time; onContentLoaded shows it once the content is ready.
                    liveChatHolder = item
                    item.setHide(true)
                }

                "zpSubmitRequestHolder" -> {
                    submitTicketHolder = item
                    item.setHide(true)
                }

                "zpShareIcon" -> item.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_article_share
                    )
                )

                "zpShareLabel" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Options_share
                    )
                )
                "zpTagsTitle" -> item.setData(
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Label_tags
                    )
                )
                "zpTagsIcon" -> {
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_tags
                        )
                    )

                }
                "shareBarHolder" -> {
                    shareViewHolder = item
                }
                "zpTickIcon" -> {
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_select
                        )
                    )
                    // Visibility comes from the stored download status, so views bound again
                    // mid-download stay consistent; for example, during DOWNLOADING the progress
                    // view shows while the tick and label stay hidden.
                    item.setHide(downloadAllAttachmentStatus != AttachmentStatus.DOWNLOADED)
                    downloadAllTickIcon = item
                }

                "zpProgressView" -> {
                    item.setHide(downloadAllAttachmentStatus != AttachmentStatus.DOWNLOADING)
                    downloadAllProgressView = item
                }

                "zpAttachmentDownloadLabel" -> {
                    // The label shows only when download is enabled and no download has started or
                    // finished.
                    item.setHide(
                        !DeskCommonUtil.getInstance().isAttachmentDownloadEnabled()
                                || downloadAllAttachmentStatus != AttachmentStatus.DOWNLOAD_NOT_STARTED
                    )
                    downloadAllLabelView = item
                }
            }
        }
    }

    /**
     * Takes the powered-by items from the common util and adjusts the share and bottom-action
     * holders; it returns null when that util returns null.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        val bottomViewData = ZDPCommonUtil.getInstance(context).bindPoweredBy(items)
        bottomViewData?.apply {
            firstOrNull { it.key == "zpShareHolder" }?.apply {
                setHide(!DeskCommonUtil.getInstance().isShareEnabled())
            }
            firstOrNull { it.key == "zpShareIcon" }
                ?.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_article_share
                    )
                )
            firstOrNull { it.key == "bottomActionsHolder" }?.apply {
                // Stays hidden until onContentLoaded clears isHideBottomActions; a later rebind
                // then shows it.
                setHide(isHideBottomActions)
            }
        }
        return bottomViewData
    }

    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        isErrorShowing =
            (uiStateType == ZPlatformUIProtoConstants.ZPUIStateType.dataError || uiStateType == ZPlatformUIProtoConstants.ZPUIStateType.networkError || uiStateType == ZPlatformUIProtoConstants.ZPUIStateType.noData)
        // The dark or light image is chosen at bind time from the current theme.
        return ZDPCommonUtil.getInstance(context).bindErrorData(
            uiStateType = uiStateType,
            items = items,
            serverErrorHeaderRes = serverErrorHeaderRes,
            serverErrorDescRes = serverErrorDescRes,
            noDataErrorHeader = deskCommonUtil.getString(context, noDataErrorRes),
            serverErrorImg = if (deskCommonUtil.isDarkTheme()) serverErrorImgDark else serverErrorImg,
            noDataErrorDesc = noDataErrorDescRes,
            noDataImg = if (deskCommonUtil.isDarkTheme()) noDataErrorImgDark else noDataErrorImg
        )
    }

    fun invokeOnFail(
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        exception: ZDPortalException?,
        showToast: Boolean? = false
    ) {
        ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, showToast)
    }

    /**
     * The callback hands the constructed GlideUrl back together with the original photoUrl, so the
     * caller can match the result to its request.
     */
    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) {
        deskCommonUtil.buildLogoURL(context, photoUrl, LogoUrlCallback(onCompletion, photoUrl))
    }

    /**
     * Action keys that are not listed here are ignored.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "backPress" -> {
                navHandler?.onBackPressed()
            }

            "zpsearch",
            "onLangChoserClick" -> {
                // Both keys open a new screen, passing the bundle that getBundle builds for the
                // action key.
                navHandler?.startNavigation(
                    ZPlatformNavigationData().add()
                        .passData(getBundle(actionKey))
                        .build()
                )

            }

            "zpSubmitRequestButtonClicked" -> {

            }

            "zpChatWithAIBotButtonClicked" -> {

            }

            "zpAttachmentDownloadAll" -> {
                // Ignores repeated taps while a download is running or after it has finished; only
                // the DOWNLOAD_NOT_STARTED state starts a new one.
                if (downloadAllAttachmentStatus != AttachmentStatus.DOWNLOAD_NOT_STARTED)
                    return
                attachmentData?.let {
                    zipFileName = deskFileHandler.createZipFileName(context)
                    // The request key is the action key, so the chosen destination returns to
                    // onResultData under zpAttachmentDownloadAll.
                    navHandler?.startNavigation(
                        ZPlatformNavigationData().setRequestKey(actionKey).add().setNavigationKey(
                            "startDocumentWriter"
                        ).setDocumentWriterData(
                            zipFileName,
                            deskCommonUtil.getAttachmentType(zipFileName)
                        ).build()
                    )
                }
            }
            "zpRetry" -> retryAction()
        }
    }

    /**
     * Moves from DOWNLOAD_NOT_STARTED to DOWNLOADING, then to DOWNLOADED on success, or back to
     * DOWNLOAD_NOT_STARTED on failure.
     */
    private var downloadAllAttachmentStatus: AttachmentStatus =
        AttachmentStatus.DOWNLOAD_NOT_STARTED
    var isHideBottomActions = true

    // Shows the bottom actions and the header holders once the content has loaded
    var onContentLoaded: () -> Unit = {
        isHideBottomActions = false
        onWebContentLoaded()
        val segmentHolders = arrayListOf<ZPlatformViewData>()
        if (liveChatHolder != null) {
            // Each holder that was bound is shown and collected, so the header is refreshed in one
            // updateHeaderItemUI call; holders that were never bound are skipped.
            liveChatHolder?.setHide(false)
            segmentHolders.add(liveChatHolder!!)
        }
        if (submitTicketHolder != null) {
            submitTicketHolder?.setHide(false)
            segmentHolders.add(submitTicketHolder!!)
        }
        if (otherItemsHolder != null) {
            otherItemsHolder?.setHide(false)
            segmentHolders.add(otherItemsHolder!!)
        }
        uiHandler?.updateHeaderItemUI(segmentHolders)
    }

    /**
     * Called from onContentLoaded before the header holders are shown.
     */
    open fun onWebContentLoaded() {}

    /**
     * Sets icons and visibility by key and keeps the progress bar item; it returns the same list.
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        for (item in items) {
            when (item.key) {
                "zpback" -> item.setImageData(
                    placeHolderIcon = deskCommonUtil.getDrawable(
                        context,
                        R.drawable.zdp_ic_arrow_back
                    )
                )

                "zpMenu" -> {
                    // Hidden when the arguments ask to hide the side menu or the feature is off;
                    // the search icon follows the same rule.
                    item.setHide(isHideSideMenu || !deskCommonUtil.isSideMenuEnabled())
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_menu_hamburger
                        )
                    )
                }

                "zpsearchicon" -> {
                    item.setHide(isHideSideMenu || !deskCommonUtil.isGlobalSearchEnabled())
                    item.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_action_search
                        )
                    )

                }

                "zpLanguageDownArrow" -> {
                    item.setImageData(
                        placeHolderIcon = DeskCommonUtil.getInstance()
                            .getDrawable(context, R.drawable.zdp_ic_arrow_down)
                    )
                }

                "zpLanguage" -> {
                    // Shows the display name of the language captured in localLanguage.
                    item.setData(
                        ZDPCommonUtil.getInstance(context).getDisplayLanguage(localLanguage)
                    )
                }

                "zpIndicatorView" -> {
                    toolBarProgressBar = item
                }

                "zpscreentitle" -> {
                    // screenTitle is read only at bind time, so setting it later has no effect
                    // until the top bar is bound again.
                    item.setData(screenTitle)
                }

                "zpLanguageHolder" -> {
                    item.setHide(!deskCommonUtil.isLangChooserEnabled(context))
                }
            }
        }
        return items
    }

    /**
     * Removes this screen from the remove list first. It then returns false with the request key
     * and result bundle when data must be passed, and otherwise the platform default.
     */
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        ZDPCommonUtil.getInstance(context).removeFromRemoveList(this)
        return if (needToPassDataOnBackPress) {
            Pair(false, Pair(reqKey, getBundleForBackPress()))
        } else super.onBackPressed()
    }

    /**
     * By default carries only needRefresh; subclasses can override it to add more.
     */
    open fun getBundleForBackPress(): Bundle {
        return Bundle().apply {
            putBoolean("needRefresh", needRefresh)
        }
    }

    /**
     * Updates only the top navigation segment, and does nothing before bindTopNavigation has
     * stored the bar.
     */
    fun showHideToolbarProgress(show: Boolean) {
        toolBarProgressBar?.let {
            it.setHide(!show)
            uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,
                it
            )
        }
    }

    open fun triggerAnEvent(
        screenName: ZDeskEvents.ScreenName?,
        event: ZDeskEvents.Event?,
        sourceOfTheEvent: ZDeskEvents.SourceOfTheEvent? = null,
        actionName: ZDeskEvents.ActionName? = null,
        itemId: String? = null,
        eventData: String? = null
    ) {
        deskCommonUtil.checkAndTriggerEvent(
            screenName,
            event,
            sourceOfTheEvent,
            actionName,
            itemId,
            eventData
        )
    }

    /**
     * Pops this screen if it was queued for removal; otherwise it reports its module id when the
     * selected module differs. The language check runs in both cases.
     */
    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        if (ZDPCommonUtil.getInstance(context).isAvailableInRemoveList(this)) {
            navHandler?.onBackPressed()
        } else if (currentModuleId != null && zdpCommonUtil.currentSelectedModule != currentModuleId) {
            // The result under reqKeySideMenu carries this screen's currentModuleId; it is skipped
            // when currentModuleId is null.
            navHandler?.setResult("reqKeySideMenu", Bundle().apply {
                putString("currentModuleId", currentModuleId)
            })
        }
        if (deskCommonUtil.isLanguageChanged(localLanguage)) {
            isLocaleChanged = true
            // localLanguage is refreshed before the restart, so the same change is not detected a
            // second time.
            localLanguage = deskCommonUtil.getLanguage()
            navHandler?.restartFragment()
        }
    }

    /**
     * Called for the zpRetry action; by default it does nothing.
     */
    open fun retryAction() {

    }

    /**
     * Handles only the download-all result; other request keys go to the base implementation
     * alone.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if (requestKey == "zpAttachmentDownloadAll") {
            // The destination is the data Uri of the result intent; when the intent or its Uri is
            // missing, nothing happens.
            val intent = data?.get("ZPlatformResultIntent") as Intent?
            intent?.data?.let { destination ->
                updateAttachmentDownloadViews(AttachmentStatus.DOWNLOADING)
                // On success the attachments are marked as downloaded and the tick is shown. On
                // failure the status returns to DOWNLOAD_NOT_STARTED, so the label comes back and
                // a new attempt is allowed.
                attachmentData?.let {
                    attachmentUtil.downloadAll(
                        dataList = it,
                        fileUri = destination,
                        onSuccess = {
                            attachmentsBridge?.markAsDownloaded()
                            updateAttachmentDownloadViews(AttachmentStatus.DOWNLOADED)
                        },
                        onFail = {
                            updateAttachmentDownloadViews(AttachmentStatus.DOWNLOAD_NOT_STARTED)
                        }
                    )
                }
            }
        }
    }

    /**
     * Shows exactly one of label, progress or tick for the given status; for example, DOWNLOADED
     * hides the label and progress and shows the tick.
     */
    private fun updateAttachmentDownloadViews(status: AttachmentStatus) {
        // Stored first, so views bound later in bindSubmitTicketLiveChatHolder pick up the same
        // status.
        downloadAllAttachmentStatus = status
        val viewData = arrayListOf<ZPlatformViewData>()
        downloadAllLabelView?.let {
            viewData.add(it)
            it.setHide(status != AttachmentStatus.DOWNLOAD_NOT_STARTED)
        }

        downloadAllProgressView?.let {
            it.setHide(status != AttachmentStatus.DOWNLOADING)
            viewData.add(it)
        }

        downloadAllTickIcon?.let {
            it.setHide(status != AttachmentStatus.DOWNLOADED)
            viewData.add(it)
        }
        // Pushes only the views that have been bound, in a single update, even when the list is
        // empty.
        uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, viewData)
    }

    /**
     * Every bundle carries the action key as reqKey, except for the language chooser.
     */
    open fun getBundle(actionKey: String): Bundle {
        val bundle = Bundle()
        bundle.putString("reqKey", actionKey)
        when (actionKey) {
            "zpsearch" -> {
                // Null module or category ids are stored as null values.
                bundle.putString("currentModule", currentModuleId)
                bundle.putString("kbSearchCategoryId", currentKBSearchCategory)
                bundle.putString(
                    "communitySearchCategoryId",
                    currentCommunitySearchCategory
                )
            }

            "onLangChoserClick" -> {
                // The reqKey bundle built above is dropped; the pick-list bundle is returned
                // instead, with the current language as the selection.
                return zdpCommonUtil.getBundleForPickList(
                    zdpCommonUtil.getMapForLangMenu(),
                    deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_lang_title),
                    localLanguage
                )
            }
        }
        return bundle
    }

}
