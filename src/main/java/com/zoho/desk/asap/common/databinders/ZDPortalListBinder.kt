/*
 * Serves as the shared base for list screens built on the platform list framework. It connects the
 * framework's list callbacks to portal utilities for errors, navigation, language and attachments.
 * initialize must run first: it stores the UI and navigation handlers that the other methods use
 * through null-safe calls. The list state in currentListData and fromIdx decides how load failures
 * are shown. doPerform and onResultData share selectedItem and the attachment list to run the
 * "download all" flow in two steps. bindTopNavigation and bindAttachmentItems keep references to
 * bound view data so later status changes can update those views in place.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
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
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPermissionResult
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.HashMap

/**
 * Subclasses supply the actual list content. When currentModuleId is set, resumeFromBackStack
 * compares it with the module the common util has selected and reports a mismatch to the side
 * menu.
 */
abstract class ZDPortalListBinder(
    val context: Context,

    var currentModuleId: String? = null
) : ZPlatformListDataBridge {

    val zdpCommonUtil = ZDPCommonUtil.getInstance(context)
    val attachmentUtil = ZDPAttachmentUtil.getInstance(context)
    val deskCommonUtil = DeskCommonUtil.getInstance()
    val deskFileHandler = DeskFileHandler2(context)

    val prefUtil = ZohoDeskPrefUtil.getInstance(context)
    var toolBarProgressBar: ZPlatformViewData? = null
    /**
     * Holds the items loaded so far. Whether it is empty decides if a load failure shows a toast,
     * only stops load-more, or clears the screen into an error state. handleSilentRefresh replaces
     * it with a new empty list.
     */
    var currentListData = ArrayList<ZPlatformContentPatternData>()
    /**
     * Holds the attachments captured by the "zpAttachmentDownloadAll" action in doPerform.
     * onResultData reads them once the document writer returns a destination.
     */
    private var dataList: ArrayList<ZDPortalAttachmentData>? = null

    var serverErrorHeaderRes = R.string.DeskPortal_Errormsg_server_error_general
    /**
     * Holds an already resolved string rather than a resource id. initialize resolves it again so
     * it follows the current language.
     */
    var serverErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
    var networkErrorDescRes = R.string.DeskPortal_errormsg_no_network_connection_desc
    var noDataErrorHeaderRes = R.string.DeskPortal_Nodatamsg_general
    var networkErrorToastRes = R.string.DeskPortal_errormsg_no_network_connection_toast
    /**
     * Starts out resolved from the header resource. initialize overwrites it with the general
     * no-data message.
     */
    var noDataErrorDescRes: String = deskCommonUtil.getString(context, noDataErrorHeaderRes)
    var noDataErrorImg = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark = R.drawable.zdp_ic_no_data_night
    var addBtnMsg = -1
    var screenTitle = ""
    /**
     * When true, onBackPressed returns reqKey together with getBundleForBackPress instead of the
     * default result.
     */
    var needToPassDataOnBackPress = false
    var needRefresh = false
    var isSearchEnabled = false
    var isHideSideMenu = false
    var listHasData = false
    var selectedTag: String? = null
    var gson = Gson()

    private var zipFileName: String? = null

    var uiHandler: ZPlatformOnListUIHandler? = null
    var navHandler: ZPlatformOnNavigationHandler? = null
    var savedInstanceBundle: Bundle? = null

    /**
     * Holds the language in effect when the screen was set up. resumeFromBackStack compares it
     * with the current language to decide whether to restart the fragment.
     */
    private var localLanguage = DeskCommonUtil.getInstance().getLanguage()

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler,
    ) {
        // Resolves these strings again on each initialize so error texts match the language active
        // at that moment.
        serverErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_server_error_desc)
        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Nodatamsg_general)
        uiHandler = listUIHandler
        navHandler = navigationHandler
        savedInstanceBundle = listUIHandler.getSavedInstanceState()
        // Reads reqKey and screenTitle from the arguments only on a fresh start. When saved state
        // exists, both fields are left as they are.
        if (savedInstanceBundle == null) {
            arguments?.getString("reqKey")?.let {
                reqKey = it
            }
            arguments?.getString("screenTitle")?.let {
                screenTitle = it
            }
        }
        arguments?.let {
            // Bundle.getBoolean returns false for an absent key, so search and side-menu hiding
            // stay off unless the caller sets them.
            isSearchEnabled = it.getBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH)
        }
        arguments?.let {
            isHideSideMenu = it.getBoolean("isHideSideMenu")
        }

        localLanguage = deskCommonUtil.getLanguage()

    }

    /**
     * Shows the toolbar progress, resets paging to the first page and empties the list before
     * asking the UI to refresh, so the next load is handled as a first-page load. onResultData
     * calls this when a returning screen sets "needRefresh".
     */
    open fun handleSilentRefresh() {
        showHideToolbarProgress(true)
        fromIdx = 1
        currentListData = java.util.ArrayList()
        uiHandler?.refresh()
    }

    open fun getBundleForBackPress() = Bundle()

    /**
     * Picks one of three outcomes. If items exist and the error code is 101, a toast is shown and
     * the list is kept. If items exist and a later page failed (fromIdx is not 1), only load-more
     * is disabled. In every other case the list is cleared and onFail shows the error state. For
     * example, 20 items loaded, fromIdx 21 and a code other than 101 leads only to
     * enableLoadMore(false).
     */
    fun handleListError(onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, it: ZDPortalException?) {
        if (currentListData.isNotEmpty() && it?.errorCode == 101) {
            invokeOnFail(onFail, it, true)
            return
        } else if (currentListData.isNotEmpty() && fromIdx != 1) {
            uiHandler?.enableLoadMore(false)
        } else {
            currentListData.clear()
            invokeOnFail(onFail, it)
        }
    }

    /**
     * Does nothing until bindTopNavigation has captured the "zpIndicatorView" view data.
     */
    fun showHideToolbarProgress(show: Boolean) {
        toolBarProgressBar?.let {
            it.hide = !show
            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar, it)
        }
    }


    open fun retryAction() {}

    override fun getDiffUtil(): ZPlatformDiffUtil? = super.getDiffUtil()

    /**
     * Hands URL building to the common util. ImageUrlCallback passes the built GlideUrl back
     * together with the original photoUrl.
     */
    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) {
        deskCommonUtil.buildLogoURL(context, photoUrl, ImageUrlCallback(onCompletion, photoUrl))
    }

    override fun onPageSelected(id: String, key: String, position: Int) {
        super.onPageSelected(id, key, position)
    }

    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return ZDPCommonUtil.getInstance(context).bindPoweredBy(items)
    }

    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Records that an error view is bound. The no-data header is formatted with searchString,
        // and the image follows the dark or light theme.
        isErrorShowing = true
        return ZDPCommonUtil.getInstance(context).bindErrorData(
            uiStateType, items, serverErrorHeaderRes, serverErrorDescRes, deskCommonUtil.getString(context, noDataErrorHeaderRes, searchString), addBtnMsg, 0, noDataErrorDescRes,
            if (deskCommonUtil.isDarkTheme()) noDataErrorImgDark else noDataErrorImg
        )
    }


    open fun getAttachmentData(patternData: ZPlatformContentPatternData): ArrayList<ZDPortalAttachmentData>? = null

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Stores the tapped item for every action, so onResultData can find the item once a
        // navigation result comes back.
        selectedItem = data as ZPlatformContentPatternData?
        when (actionKey) {
            "zpRetry" -> retryAction()
            "backPress" -> {
                navHandler?.onBackPressed()
            }

            "onLangChoserClick", "zpsearch", "onMenuClick" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().passData(
                        getBundle(actionKey)
                    ).build()
                )
            }

            "zpAttachmentDownloadAll" -> {
                // Stops without navigating when the subclass returns no attachments; the default
                // getAttachmentData returns null.
                val dataList: ArrayList<ZDPortalAttachmentData> = getAttachmentData(data as ZPlatformContentPatternData) ?: return
                zipFileName = deskFileHandler.createZipFile(context)
                zipFileName?.let {
                    // Uses the action key as the request key, so the document writer's result
                    // reaches onResultData under "zpAttachmentDownloadAll".
                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().setRequestKey(actionKey).setNavigationKey("startDocumentWriter").setDocumentWriterData(it, deskCommonUtil.getAttachmentType(it)).build()
                    )
                }
                // Stores the attachments for onResultData, which starts the actual download once a
                // destination URI arrives.
                this.dataList = dataList
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // A screen placed in the common util's remove list closes itself on return. Otherwise, a
        // module mismatch is sent back as a result under "reqKeySideMenu".
        if (ZDPCommonUtil.getInstance(context).isAvailableInRemoveList(this)) {
            navHandler?.onBackPressed()
        } else if (currentModuleId != null && zdpCommonUtil.currentSelectedModule != currentModuleId) {
            navHandler?.setResult("reqKeySideMenu", Bundle().apply {
                putString("currentModuleId", currentModuleId)
            })
        }
        // Runs separately from the checks above. A changed language refreshes localLanguage and
        // restarts the fragment so texts are bound again.
        if (deskCommonUtil.isLanguageChanged(localLanguage)) {
            localLanguage = deskCommonUtil.getLanguage()
            navHandler?.restartFragment()
        }
    }

    override fun isItemCacheNeeded(): Boolean = super.isItemCacheNeeded()

    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        // Always takes this screen out of the remove list first, whichever result is returned.
        ZDPCommonUtil.getInstance(context).removeFromRemoveList(this)
        return if (needToPassDataOnBackPress) {
            return Pair(false, Pair(reqKey, getBundleForBackPress()))
        } else super.onBackPressed()
    }

    override fun onCheckPermissionsResult(list: List<ZPlatformPermissionResult>) {
        super.onCheckPermissionsResult(list)
    }

    override fun onCheckedChange(id: String, key: String, value: Boolean) {
        super.onCheckedChange(id, key, value)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    override fun onFocusChange(id: String, key: String, y: Boolean) {
        super.onFocusChange(id, key, y)
    }

    var currentKBSearchCategory: String? = null
    var currentCommunitySearchCategory: String? = null

    /**
     * Always puts the action key as "reqKey". The language chooser adds the picklist data with the
     * current language as the selection. Search adds the current module and the knowledge-base and
     * community category ids, which may be null.
     */
    open fun getBundle(actionKey: String): Bundle {
        return Bundle().apply {
            putString("reqKey", actionKey)
            if(actionKey == "onLangChoserClick"){
                this.putAll(
                    zdpCommonUtil.getBundleForPickList(
                        zdpCommonUtil.getMapForLangMenu(),
                        deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_lang_title),
                        localLanguage
                    )
                )
            }else if (actionKey == "zpsearch") {
                putString("currentModule", currentModuleId)
                putString("kbSearchCategoryId", currentKBSearchCategory)
                putString("communitySearchCategoryId", currentCommunitySearchCategory)
            }
        }
    }

    override fun onListRendered() {
        super.onListRendered()
    }

    override fun onRequestPermissionsResult(list: List<ZPlatformPermissionResult>) {
        super.onRequestPermissionsResult(list)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        // In the download-all flow, a missing URI, selectedItem or dataList means nothing happens.
        // Otherwise the item shows DOWNLOADING, then DOWNLOADED and its bridge entry is marked on
        // success, or it returns to DOWNLOAD_NOT_STARTED on failure.
        if (requestKey == "zpAttachmentDownloadAll") {
            (data?.get("ZPlatformResultIntent") as Intent?)?.data?.let { uri ->
                selectedItem?.let { item ->
                    updateDownloadALLProgress(item.uniqueId, AttachmentStatus.DOWNLOADING)
                    dataList?.let {
                        attachmentUtil.downloadAll(it, uri, {
                            updateDownloadALLProgress(item.uniqueId, AttachmentStatus.DOWNLOADED)
                            attachmentsBridge[item.uniqueId]?.markAsDownloaded()
                        }, {
                            updateDownloadALLProgress(item.uniqueId, AttachmentStatus.DOWNLOAD_NOT_STARTED)
                        })
                    }
                }
            }
        } else data?.let {
            // Any other result triggers a silent refresh only when the returning screen set
            // "needRefresh".
            if (it.getBoolean("needRefresh")) handleSilentRefresh()
        }
    }

    /**
     * Uses the same three cases as handleListError: a toast for code 101 with data, only stopping
     * load-more for a failed later page, and otherwise clearing the list and calling onFail.
     */
    fun checkDataAndInvokeOnFail(onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, exception: ZDPortalException?) {
        if (currentListData.isNotEmpty() && exception?.errorCode == 101) {
            invokeOnFail(onFail, exception, true)
            return
        } else if (currentListData.isNotEmpty() && fromIdx != 1) {
            uiHandler?.enableLoadMore(false)
        } else {
            currentListData.clear()
            invokeOnFail(onFail, exception)
        }
    }

    /**
     * Always hides the toolbar progress and disables load-more. A null showToast counts as false,
     * so that path clears the UI data and hands the error state to the common util's invokeOnFail.
     */
    fun invokeOnFail(
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        exception: ZDPortalException?,
        showToast: Boolean? = false
    ) {
        showHideToolbarProgress(false)
        uiHandler?.enableLoadMore(false)
        if (showToast == true) {
            uiHandler?.showToast(
                deskCommonUtil.getString(
                    context,
                    ZDPCommonUtil.getInstance(context).getErrorMessage(exception, serverErrorHeaderRes, networkErrorToastRes, noDataErrorHeaderRes)
                )
            )
        } else {
            uiHandler?.clearData()
            ZDPCommonUtil.getInstance(context).invokeOnFail(onFail, exception, showToast)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
    }

    override fun onTextChange(id: String, key: String, query: String?) {
        super.onTextChange(id, key, query)
    }

    override fun onTextSubmit(id: String, key: String, query: String?) {
        super.onTextSubmit(id, key, query)
    }

    override fun onWebContentLoaded(id: String, key: String) {
        super.onWebContentLoaded(id, key)
    }

    override fun passData(): Bundle? {
        return super.passData()
    }

    override fun bindListItem(data: ZPlatformContentPatternData, list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindListItem(data, list)
    }

    override fun bindNestedListItem(data: ZPlatformContentPatternData, list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindNestedListItem(data, list)
    }

    override fun bindSectionItem(data: ZPlatformContentPatternData, list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindSectionItem(data, list)
    }

    override fun bindSearch(list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindSearch(list)
    }

    override fun bindItems(data: ZPlatformContentPatternData, list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        return super.bindItems(data, list)
    }

    /**
     * These maps are keyed by item uniqueId and keep the bound view data, so
     * updateDownloadALLProgress can change visibility without binding the item again.
     */
    private val downloadAllLabelViewMap = HashMap<String, ZPlatformViewData>()
    private val downloadAllProgressViewMap = HashMap<String, ZPlatformViewData>()
    private val downloadAllTickIconViewMap = HashMap<String, ZPlatformViewData>()

    /**
     * Holds the last download-all status per item. When an item has no entry, binding leaves the
     * views' hide flags unchanged.
     */
    private val downloadAllStatus = HashMap<String,  AttachmentStatus>()

    /**
     * Once a status exists, exactly one of label, progress and tick is visible. For example,
     * DOWNLOADING hides the label and tick and shows the progress view. Each view is stored in its
     * map for later updates.
     */
    fun bindAttachmentItems(data : ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) {
        items.forEach {
            when (it.key) {
                "zpAttachmentDownloadLabel" -> {
                    downloadAllStatus[data.uniqueId]?.let { status ->
                        it.hide = (status != AttachmentStatus.DOWNLOAD_NOT_STARTED)
                    }
                    downloadAllLabelViewMap[data.uniqueId] = it

                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_download_all))
                }

                "zpProgressView" -> {
                    downloadAllStatus[data.uniqueId]?.let { status ->
                        it.hide = (status != AttachmentStatus.DOWNLOADING)
                    }
                    downloadAllProgressViewMap[data.uniqueId] = it
                }

                "zpTickIcon" -> {
                    downloadAllStatus[data.uniqueId]?.let { status ->
                        it.hide = (status != AttachmentStatus.DOWNLOADED)
                    }
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select))
                    downloadAllTickIconViewMap[data.uniqueId] = it
                }
            }
        }
    }

    private fun updateDownloadALLProgress(id : String,  status: AttachmentStatus) {
        // Stores the status first, so an item bound later still shows the right view even if its
        // views were not in the maps yet.
        downloadAllStatus[id] = status

        val updatedList = ArrayList<ZPlatformViewData>()
        downloadAllLabelViewMap[id]?.let {
            it.hide = (status != AttachmentStatus.DOWNLOAD_NOT_STARTED)
            updatedList.add(it)
        }

        downloadAllTickIconViewMap[id]?.let {
            it.hide = (status != AttachmentStatus.DOWNLOADED)
            updatedList.add(it)
        }

        downloadAllProgressViewMap[id]?.let {
            it.hide = (status != AttachmentStatus.DOWNLOADING)
            updatedList.add(it)
        }

        // Sends only the views already bound, using the id as both values of the pattern data that
        // names the item to update.
        uiHandler?.updateData(ZPlatformContentPatternData(id, id), updatedList)
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach { it ->
            when (it.key) {
                "zpsearchicon" -> {
                    // Hides the search icon when search is not available on this screen, the side
                    // menu is hidden, or global search is turned off.
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search)).hide = !isSearchAvailale || isHideSideMenu || !deskCommonUtil.isGlobalSearchEnabled
                }
                "zpIndicatorView" -> {
                    // Keeps this view so showHideToolbarProgress can toggle it later.
                    toolBarProgressBar = it
                }

                "zpMenu" -> {
                    // Shows the menu button only when side-menu hiding is off and the side menu is
                    // enabled.
                    it.hide = isHideSideMenu || !deskCommonUtil.isSideMenuEnabled
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_menu_hamburger))
                }

                "zpback" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back))
                }

                "zpLanguageDownArrow" -> {
                    it.setImageData(null, DeskCommonUtil.getInstance().getDrawable(context, R.drawable.zdp_ic_arrow_down))
                }

                "zpLanguage" -> {
                    // Shows the display name of the language captured in localLanguage.
                    it.setData(ZDPCommonUtil.getInstance(context).getDisplayLanguage(localLanguage))
                }

                "zpscreentitle" -> {
                    it.setData(screenTitle)
                }

                "zpLanguageHolder" -> {
                    it.hide = !deskCommonUtil.isLangChooserEnabled(context)
                }
            }
        }
        return items
    }

    var selectedItem : ZPlatformContentPatternData? = null

    /**
     * After a successful download-all, the entry for the item's uniqueId is marked as downloaded.
     * A missing entry is skipped.
     */
    var attachmentsBridge = HashMap<String, ZDPortalAttachmentsBridge>()

    /**
     * Fills the no-data header in bindDataError, so it can include the current search text.
     */
    var searchString: String? = null

    var isErrorShowing = false

    /**
     * The value 1 means the first page. handleSilentRefresh resets it, and the error handlers use
     * it to tell a failed later page from an initial load.
     */
    var fromIdx = 1
    var isSearchAvailale = true

    var reqKey = ""
    var oldListData = ArrayList<ZPlatformContentPatternData>()

    private val filesArray = ArrayList<String>()

    /**
     * Adapts the common util's callback to the framework's lambda and keeps the requested photoUrl
     * with the result.
     */
    class ImageUrlCallback(private val onCompletion: (GlideUrl, String) -> Unit, private val photoUrl: String) : DeskCommonUtil.ImgURLCallback() {
        override fun onImgURLConstructed(url: GlideUrl) {
            onCompletion(url, photoUrl)
        }
    }

    /**
     * Open so subclasses can override it. By default every argument goes unchanged to the common
     * util's checkAndTriggerEvent.
     */
    open fun triggerAnEvent(
        screenName: ZDeskEvents.ScreenName?,
        event: ZDeskEvents.Event?,
        sourceOfTheEvent: ZDeskEvents.SourceOfTheEvent? = null,
        actionName: ZDeskEvents.ActionName? = null,
        itemId: String? = null,
        eventData: String? = null
    ) {
        deskCommonUtil.checkAndTriggerEvent(screenName, event, sourceOfTheEvent, actionName, itemId, eventData)
    }
}
