/*
 * Serves as a process-wide helper for the portal UI. It records each shown screen and files that
 * screen's binder under one of four modules (community, tickets, submitTicket, kb), so that when a
 * module is entered again, its earlier binders are queued for removal. Callers feed screens
 * through saveTheCurrentScreen, then ask isAvailableInRemoveList and clear entries with
 * removeFromRemoveList. It also decides which modules are offered, from class presence plus
 * preference and config flags, and fills platform view data for error states, participant rows and
 * the powered-by footer. It builds the side-menu and language maps as well.
 */
package com.zoho.desk.asap.common.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import java.util.Locale

class ZDPCommonUtil private constructor(private val context: Context) {

    companion object {
        private var INSTANCE: ZDPCommonUtil? = null
        /**
         * The context passed on the first call is kept for the life of the process, and the
         * argument of every later call is ignored.
         */
        fun getInstance(c: Context): ZDPCommonUtil {
            if (INSTANCE == null) {
                INSTANCE = ZDPCommonUtil(c)
            }
            return INSTANCE as ZDPCommonUtil
        }
    }

    private val deskCommonUtil = DeskCommonUtil.getInstance()

    private val prefUtil = ZohoDeskPrefUtil.getInstance(context)


    var currentSelectedModule: String? = null
    /**
     * Every saved screen id is appended here, repeats included.
     */
    private val listOfScreensPresented = arrayListOf<String>()

    /**
     * Only when skipChange is false do the module tracking and the binder map change; the screen
     * id is recorded in both cases.
     */
    fun saveTheCurrentScreen(screenId: String, currentBinder: ZPlatformBaseDataBridge?, skipChange: Boolean) {
        listOfScreensPresented.add(screenId)
        if (!skipChange) {
            checkAndMapScreenId(screenId, currentBinder)
        }
    }

    /**
     * Keys not matched below are left as they are. With a null user, the name is set to null and
     * the placeholder is built from a null name.
     */
    fun bindParticipantsListItem(
        data: ASAPUser?,
        items: ArrayList<ZPlatformViewData>
    ) {
        items.forEach {
            when(it.key) {
                "participantName" -> {
                    it.setData(data?.name)
                }
                "zpUserImage" -> {
                    it.setImageData(deskCommonUtil.getPlaceHolderText(data?.name), null, data?.photoURL)
                }
                "zpTopIconWithBorder"-> {
                    it.isHide = true
                }
            }
        }
    }


    /**
     * Starts as "kb", so the first knowledge base screen is not treated as a module switch and
     * queues nothing.
     */
    private var currentModule = "kb"
    /**
     * Per-module binders in the order they were saved, which may include nulls and repeats.
     * Entries are never removed here, so they are queued again on each later return to their
     * module.
     */
    private val moduleAndBinderMap: HashMap<String,ArrayList<ZPlatformBaseDataBridge?>> = hashMapOf()
    /**
     * Binders of a module that was left and then entered again. The same binder can appear more
     * than once if its module is re-entered several times.
     */
    private val listOfBindersNeedToRemove = arrayListOf<ZPlatformBaseDataBridge?>()

    /**
     * Example: a kb screen with binder K gives kb:[K]. Then ticketListScreen with binder T
     * switches to tickets; no list exists yet, so nothing is queued and tickets:[T] is created.
     * Another kb screen with K2 then switches back, queues K, and leaves kb:[K,K2].
     */
    private fun checkAndMapScreenId(screenId: String, currentBinder: ZPlatformBaseDataBridge?) {
        // Screens that are not listed here belong to the knowledge base module
        val moduleKey = when(screenId) {
            "communityDetailScreen",
            "communityTopicChildListScreen",
            "communityTagsTopicListScreen",
            "communityCategoryListScreen",
            "communityTopicCommentListScreen",
            "communityTopicCollapseListScreen",
            "communityCategoryListParentScreen",
            "communitySubCategoryCollapseListScreen",
            "communityTopicDetailScreen"->
                "community"
            "ticketDetailScreen",
            "ticketListScreen",
            "ticketDashboardScreen",
            "ticketPropertyListScreen",
            "ticketPropertyEditorScreen",
            "ticketFilterScreen",
            "ticketConversationListScreen"->
                "tickets"
            "ticketLayoutScreen",
            "ticketDepartmentScreen"->
                "submitTicket"
            else -> "kb"
        }

        // On a module switch, the binders already kept for the entered module are marked for removal
        if (currentModule != moduleKey) {
            currentModule = moduleKey
            moduleAndBinderMap[moduleKey]?.let {
                listOfBindersNeedToRemove.addAll(it)
            }
        }
        // ArrayList.add returns true, so the null check is only null when no list exists yet for
        // the module; in that case a new list is created holding this binder.
        if (moduleAndBinderMap[currentModule]?.add(currentBinder) == null) {
            // Any Throwable raised while creating the list is swallowed, leaving the binder
            // untracked.
            try {
                moduleAndBinderMap[currentModule] = arrayListOf()
                moduleAndBinderMap[currentModule]?.add(currentBinder)
            } catch (e: Throwable) {}
        }
    }

    /**
     * Matching uses equals, so a null binder matches a queued null.
     */
    fun isAvailableInRemoveList(binder: ZPlatformBaseDataBridge?): Boolean {
        return listOfBindersNeedToRemove.contains(binder)
    }

    /**
     * Removes only the first matching entry; a binder queued twice needs two calls before
     * isAvailableInRemoveList turns false.
     */
    fun removeFromRemoveList(binder: ZPlatformBaseDataBridge?) {
        listOfBindersNeedToRemove.remove(binder)
    }

    // A module counts as available only when its library is on the classpath
    fun isCommunityAvailable(): Boolean {
        // A missing class makes loadClass throw ClassNotFoundException, which is caught and yields
        // false. Otherwise the help center must be public or the user signed in, the forum must be
        // visible and community must be enabled.
        try {
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_community.ZDPortalCommunity")
            if ((prefUtil.isHelpCenterPublic() || prefUtil.isUserSignedIn) && prefUtil.isForumVisible() && deskCommonUtil.isCommunityEnabled()) {
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Same pattern as community, but gated on KB visibility and the KB config flag.
     */
    fun isKBAvailable(): Boolean {
        try {
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.kb.ZDPortalKB")
            if ((prefUtil.isHelpCenterPublic() || prefUtil.isUserSignedIn) && prefUtil.isKBVisisble() && deskCommonUtil.isKBEnabled()) {
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Guests qualify when showSubmitTicketForGuest is set; otherwise a signed-in user is required,
     * plus submit ticket enabled.
     */
    fun isAddTicketAvailable(): Boolean {
        try {
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket")
            if ((prefUtil.showSubmitTicketForGuest() || prefUtil.isUserSignedIn) && deskCommonUtil.isSubmitTicketEnabled()) {
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Unlike the other checks, there is no guest path here: the user must be signed in.
     */
    fun isMyTicketsAvailable(): Boolean {
        try {
            ZDPCommonUtil::class.java.classLoader.loadClass("com.zoho.desk.asap.asap_tickets.ZDPortalTickets")
            if (prefUtil.isUserSignedIn && deskCommonUtil.isTicketsEnabled()) {
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * Checks only that a chat interface is registered; business hours are not considered here.
     */
    fun isChatAvailable(): Boolean {
        return deskCommonUtil.getChatInterface() != null
    }

    /**
     * Because noDataImg has no default and follows defaulted parameters, callers pass it by name.
     * The server error header is resolved up front even for states that then overwrite it.
     */
    fun bindErrorData(
        uiStateType: ZPUIStateType,
        items: ArrayList<ZPlatformViewData>,
        serverErrorHeaderRes: Int,
        serverErrorDescRes: String,
        noDataErrorHeader: String,
        addBtnMsg: Int = -1,
        serverErrorImg: Int = if (deskCommonUtil.isDarkTheme()) R.drawable.zdp_ic_server_error_night else R.drawable.zdp_ic_server_error,
        noDataErrorDesc: String = "",
        noDataImg: Int
    ): ArrayList<ZPlatformViewData> {
        var xMsg = deskCommonUtil.getString(context, serverErrorHeaderRes)
        var yMsg = noDataErrorDesc
        var image = serverErrorImg
        var buttonMsg = addBtnMsg
        // networkError replaces the header, description and image, and forces a reload button
        // whatever addBtnMsg is. noData uses noDataErrorHeader and noDataImg, keeps
        // noDataErrorDesc and keeps addBtnMsg. Any other state keeps the server header and image
        // and takes serverErrorDescRes as the description.
        when(uiStateType) {
            ZPUIStateType.networkError -> {
                xMsg = deskCommonUtil.getString(context,R.string.DeskPortal_Error_message_noInternet)
                yMsg = deskCommonUtil.getString(context,R.string.DeskPortal_errormsg_no_network_connection_desc)
                image = if (deskCommonUtil.isDarkTheme()) R.drawable.zdp_ic_network_error_night else R.drawable.zdp_ic_network_error
                buttonMsg = R.string.DeskPortal_Error_message_reload
            }
            ZPUIStateType.noData -> {
                image = noDataImg
                xMsg = noDataErrorHeader
            }
            else -> {
                yMsg = serverErrorDescRes
            }
        }
        items.forEach {
            when(it.key) {
                "zpDataErrorImage", "zpNetworkErrorImage", "zpnodataimage"-> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, image))
                }
                "zpDataErrorLabel", "zpnodata", "zpNetworkErrorLabel"->{
                    it.setData(xMsg)
                }
                "zpDataErrorContent", "zpnodatacontent", "zpNetworkErrorContent"->{
                    it.isHide = true
                    // An empty description, such as the default noDataErrorDesc, keeps the content
                    // view hidden.
                    if (yMsg != "") {
                        it.setData(yMsg)
                        it.isHide = false
                    }
                }
                "zpRetryButton"->{
                    it.isHide = true
                    // -1 means no button; any other value is resolved as a string resource.
                    if (buttonMsg != -1) {
                        it.setData(deskCommonUtil.getString(context, buttonMsg))
                        it.isHide = false
                    }
                }

            }
        }
        return items
    }

    // Error code 101 means there is no network connection
    fun checkAndGetErrorMsg(exception: ZDPortalException?, errorMsg: Int): String? {
        // The network case wins over errorMsg. With any other code and errorMsg -1, null is
        // returned.
        if (exception?.errorCode == 101) {
            return deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_network_connection_toast)
        } else if (errorMsg != -1) {
            return deskCommonUtil.getString(context, errorMsg)
        }
        return null
    }

    fun checkForNetworkErrorMessage(exception: ZDPortalException?): String? {
        return if (exception?.errorCode == 101) {
            deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_network_connection_toast)
        } else null
    }

    fun checkAndStartChat(activity: Activity) {
        deskCommonUtil.getChatInterface()?.startChat(activity)
    }

    fun getBundleForPickList(
        map: LinkedHashMap<String, String>?,
        screenTitle: String,
        selectedId: String?
    ): Bundle {
        return Bundle().apply {
            putSerializable("pickListData", map)
            putString("screenTitle", screenTitle)
            putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID, selectedId)
        }
    }

    /**
     * Uses the context argument, not the stored one. If the package lookup fails, the dashboard
     * menu title is returned instead.
     */
    fun getAppLabel(context: Context): String {
        var applicationInfo: ApplicationInfo? = null
        try {
            val packageManager = context.packageManager
            applicationInfo = packageManager.getApplicationInfo(context.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return if (applicationInfo != null) context.packageManager.getApplicationLabel(applicationInfo).toString() else deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_title_menu)
    }

    /**
     * Insertion order is the menu order: KB, community, submit ticket, add topic, tickets, live
     * chat, then GC. Each availability check reloads its class on every call, and community is
     * checked twice.
     */
    fun getMapForSideMenu(): LinkedHashMap<String, Pair<Int, String>> {
        
        val linkedHashMap: LinkedHashMap<String, Pair<Int, String>> = LinkedHashMap()
        
        if (isKBAvailable()) linkedHashMap[ZDPCommonConstants.KB_ID] = Pair(R.drawable.zdp_ic_home_menu_kb,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_helpcenter_title))
        if (isCommunityAvailable()) linkedHashMap[ZDPCommonConstants.COMMUNITY_ID] = Pair(R.drawable.zdp_ic_home_menu_community,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_community_title))
        if (isAddTicketAvailable())  linkedHashMap[ZDPCommonConstants.SUBMIT_TICKET_ID] = Pair(R.drawable.zdp_ic_home_menu_add_ticket,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_addticket_title))
        // Adding a topic needs community available, a signed-in user and add-topic enabled.
        if (isCommunityAvailable() && prefUtil.isUserSignedIn && deskCommonUtil.isAddTopicEnabled()) linkedHashMap[ZDPCommonConstants.ADD_TOPIC_ID] = Pair(R.drawable.zdp_ic_home_menu_add_topic,deskCommonUtil.getString(context,R.string.DeskPortal_Community_addTopic_title))
        if (isMyTicketsAvailable()) linkedHashMap[ZDPCommonConstants.TICKETS_ID] = Pair(R.drawable.zdp_ic_home_menu_tickets,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_myticket_title))
        // Live chat needs all three: chat initiated, business hours allowing it, and live chat
        // enabled in config.
        if (prefUtil.isLiveChatInitiated() && isChatAllowedByBusinessHours(context) && deskCommonUtil.isLiveChatEnabled()) linkedHashMap[ZDPCommonConstants.LIVE_CHAT_ID] = Pair(R.drawable.zdp_ic_home_menu_chat,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_livechat_homeTitle))
        if ((prefUtil.isZiaGuideEnabled() || prefUtil.isZiaBotEnabled()) && deskCommonUtil.isChatBotEnabled()) linkedHashMap[ZDPCommonConstants.GC_ID] = Pair(R.drawable.zdp_ic_home_menu_gc,deskCommonUtil.getString(context,R.string.DeskPortal_Dashboard_gc_homeTitle))

        return linkedHashMap
    }

    /**
     * Returns false when no chat interface is registered.
     */
    fun isChatAllowedByBusinessHours(context: Context?): Boolean {
        deskCommonUtil.getChatInterface()?.let {
            return it.isChatAllowedInBusinessHours(context)
        }
        return false
    }

    // Error code 104 means no data, 101 means no network connection
    fun getErrorState(exception: ZDPortalException?): ZPUIStateType {
        // A null exception or any unlisted code maps to dataError; for example, code 500 gives
        // dataError.
        return when {
            exception?.errorCode == 104 -> {
                ZPUIStateType.noData
            }
            exception?.errorCode == 101 -> {
                ZPUIStateType.networkError
            }
            else -> {
                ZPUIStateType.dataError
            }
        }
    }
    /**
     * Passes onFail the state mapped from the exception; showToast does not affect the result.
     */
    fun invokeOnFail(onFail: (ZPUIStateType) -> Unit, exception: ZDPortalException?, showToast: Boolean?) {
        onFail(getErrorState(exception))
    }

    /**
     * Example: code 104 maps to noData and returns noDataErrorRes, while a null exception returns
     * serverErrorRes.
     */
    fun getErrorMessage(exception: ZDPortalException?, serverErrorRes: Int, networkErrorRes: Int, noDataErrorRes: Int): Int {
        return when(getErrorState(exception)) {
            ZPUIStateType.networkError -> {
                networkErrorRes
            }
            ZPUIStateType.noData -> {
                noDataErrorRes
            }
            else -> {
                serverErrorRes
            }
        }
    }

    fun getMapForLangMenu(): LinkedHashMap<String, String> {
        val langMap: LinkedHashMap<String, String> = linkedMapOf()
        // If getLocales returns null, the map stays empty. A repeated locale key keeps its first
        // position but takes the last name.
        prefUtil.getLocales()?.forEach {
            langMap[it.locale] = it.name
        }
        return langMap
    }

    /**
     * Null arguments are dropped, and the rest keep their argument order.
     */
    fun updateViews(vararg views: ZPlatformViewData?): ArrayList<ZPlatformViewData> {
        val arrayList = arrayListOf<ZPlatformViewData>()
        views.mapNotNull {
            it
        }.forEach { arrayList.add(it) }
        return arrayList
    }

    fun bindPoweredBy(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when(it.key) {
                "zpASAP" -> {
                    it.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Label_asap))
                }
                "zpPoweredByHolder" -> {
                    // Only the holder reacts to the footer flag; the other powered-by views are
                    // filled even when it is hidden.
                    val showPoweredBy = deskCommonUtil.isPoweredByFooterEnabled()
                    it.isHide = !showPoweredBy
                }
                "zpPoweredByIcon" -> {
                    it.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_powered_by_desk))
                }
                "zpPoweredBy" -> {
                    it.setData(deskCommonUtil.getString(context,R.string.DeskPortal_Label_powered_by))
                }
            }
        }
        return items
    }

    fun getLanguageFromLocale(locale: String): String {
        // Returns an empty string when no configured locale matches.
        return prefUtil.getLocales().find { it.locale == locale }?.name ?: ""
    }

    fun getDisplayLanguage(language: String): String {
        return try {
            // Without a configured match, the language is named in its own locale by
            // java.util.Locale, e.g. "fr" gives "français". Any exception falls back to the raw
            // code.
            prefUtil.getLocales().find { it.locale == language }?.name ?: Locale(language).run {
                getDisplayLanguage(this)
            }
        } catch (e: Exception) {
            language
        }
    }
}
