/*
 * Builds a help-desk portal's home dashboard as a list: a header with title and description,
 * feature cards picked from availability and configuration flags, and a recent-tickets widget
 * under a section header. getZPlatformListData returns cached rows if there are any. Otherwise it
 * calls loadHomeCards, and only the call made after the config sync succeeds also fetches tickets
 * through loadTickets. bindItems and bindListItem fill each row's views by key. doPerform turns a
 * click into a request key, then into a screen key, and navigates. selectedTicket carries the
 * tapped ticket from the click to the navigation bundle, and onResultData reloads tickets when a
 * returning screen asks for it.
 */
package com.zoho.desk.asap.databinders

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.R
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.livechat.ZDPortalLiveChat
import com.zoho.desk.asap.utils.ZDPHomeMenuItem
import com.zoho.desk.asap.utils.ZDPortalHomeUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ASAPHomeWithHeaderBinder(c: Context): ZDPortalListBinder(c) {

    /**
     * Holds only the ticket widget rows (one section header plus up to three tickets), not the
     * feature cards, so loadTickets can remove exactly these rows from currentListData and the UI
     * before inserting a fresh batch.
     */
    val homeCards = arrayListOf<ZPlatformContentPatternData>()
    val homeUtil = ZDPortalHomeUtil.getInstance()
    /**
     * Set by doPerform for "openTicketDetail" and read later in the same call by the
     * "ticketDetails" branch; it is never cleared, so it keeps the last tapped ticket.
     */
    var selectedTicket: TicketEntity? = null

    /**
     * Fills the collapsing header: only views keyed HC_TITLE and HC_DESC receive localized text,
     * any other key is left as it came, and the row data is not read.
     */
    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach { item ->
            when(item.key) {
                HC_TITLE -> {
                    item.setData(
                        data = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Dashboard_title
                        )
                    )
                }
                HC_DESC -> {
                    item.setData(
                        data = deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Dashboard_header_description
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * Chooses the binding by the row's payload: a TicketEntity is a ticket row; otherwise the
     * pattern key separates the section header (Pair payload) from feature cards (String payload).
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        when (val listItem = data.data) {
            is TicketEntity -> {
                // Reduces the free-text status to one of three values: it is "Open" if the status
                // contains "open" in any case, otherwise "Closed" if it contains "closed",
                // otherwise "On Hold", which also covers a null status. For example, "Reopened"
                // contains "open" and maps to "Open".
                val isOpenOrClose = listItem.status?.contains("open", ignoreCase = true)
                val ticketStatus = if (isOpenOrClose == true) "Open" else if (listItem.status?.contains("closed", ignoreCase = true) == true) "Closed" else "On Hold"
                items.forEach {
                    // Runs for every view of the row before the key switch, so the status-specific
                    // settings below are applied after it for the same item.
                    TicketBinderUtil.getInstance(context).renderTicketMeta(listItem, it, false, listItem.status)
                    when (it.key) {
                        "zpTicketStatusMappingHolder" -> {
                            it.hide = false
                        }

                        "zpTicketStatusMapping" -> {
                            // The view shows the raw status text, while conditionalValue gets the
                            // normalized value the layout can branch on.
                            it.setData(listItem.status)
                            it.conditionalValue = ticketStatus
                        }
                    }
                }
            }

            else -> {
                when(data.patternKey) {
                    "zpSectionHeaderPattern" -> {
                        // The second element of the Pair decides whether "View All" shows, and a
                        // payload that is not a Pair defaults to showing it. loadTickets asks for
                        // four tickets and sets this to size == 4, so a fourth ticket signals more
                        // than the three shown. If only 3 come back it is false and the link is
                        // hidden.
                        val hasViewAll = (data.data as? Pair<*, *>)?.let { it.second as Boolean } ?: true
                        items.forEach {
                            when(it.key) {
                                "zpSectionHeaderTitle" -> {
                                    it.setData(
                                        data = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_recentTickets)
                                    )
                                }
                                "zpSectionHeaderViewAll" -> {
                                    // The value setData returns carries hide, so the label is set
                                    // and hidden when there are no further tickets.
                                    it.setData(
                                        data = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_recentTickets_viewAll)
                                    ).hide = !hasViewAll
                                }
                            }
                        }
                    }
                    else -> {
                        // A feature card's payload is its key string. Each known key maps to an
                        // icon, a title and a description, and the action cards also get a button
                        // label. A null key yields no menu item, so every cell view is set to
                        // null. Any other key, including "gc", falls to the last branch.
                        val cardKey = data.data as? String
                        val homeMenuItem = when(cardKey) {
                            null -> null
                            "Solutions" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_kb,
                                    titleRes = R.string.DeskPortal_Dashboard_helpcenter_title,
                                    descRes = R.string.DeskPortal_Dashboard_helpcenter_homeDescription
                                )
                            }
                            "Community" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_community,
                                    titleRes = R.string.DeskPortal_Dashboard_community_title,
                                    descRes = R.string.DeskPortal_Dashboard_community_homeDescription
                                )
                            }
                            "tickets" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_tickets,
                                    titleRes = R.string.DeskPortal_Dashboard_myticket_title,
                                    descRes = R.string.DeskPortal_Dashboard_myticket_description
                                )
                            }
                            "addTopic" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_add_topic,
                                    titleRes = R.string.DeskPortal_Community_addTopic_title,
                                    descRes = R.string.DeskPortal_Community_addTopic_homeDescription,
                                    submitBtnRes = R.string.DeskPortal_Dashboard_addTopic_button
                                )
                            }
                            "liveChat" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_chat,
                                    titleRes = R.string.DeskPortal_Dashboard_livechat_homeTitle,
                                    descRes = R.string.DeskPortal_Dashboard_livechat_homeDescription,
                                    submitBtnRes = R.string.DeskPortal_Dashboard_chat_button
                                )
                            }
                            "submitTicket" -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_add_ticket,
                                    titleRes = R.string.DeskPortal_Dashboard_addticket_homeTitle,
                                    descRes = R.string.DeskPortal_Dashboard_addticket_homeDescription,
                                    submitBtnRes = R.string.DeskPortal_Dashboard_addticket_button
                                )
                            }
                            else -> {
                                ZDPHomeMenuItem(
                                    iconId = R.drawable.zdp_ic_home_menu_gc,
                                    titleRes = R.string.DeskPortal_Dashboard_gc_homeTitle,
                                    descRes = R.string.DeskPortal_Dashboard_gc_homeDescription,
                                    submitBtnRes = R.string.DeskPortal_Dashboard_chat_button
                                )
                            }
                        }
                        // Applies the chosen menu item to the card's views by key; views with
                        // other keys are left untouched.
                        items.forEach {
                            when(it.key) {
                                HC_CELL_TITLE -> {
                                    it.setData(data = homeMenuItem?.let { deskCommonUtil.getString(context, it.titleRes) })
                                }
                                HC_CELL_DESC -> {
                                    it.setData(data = homeMenuItem?.let { deskCommonUtil.getString(context, it.descRes) })
                                }
                                HC_CELL_IMAGE -> {
                                    it.setImageData(
                                        placeHolderIcon = homeMenuItem?.let { deskCommonUtil.getDrawable(context, it.iconId) }
                                    )
                                }
                                // Button text is null when there is no menu item or the item has
                                // no button label, as with the Solutions, Community and tickets
                                // cards.
                                HC_CELL_BTN -> {
                                    it.setData(
                                        data = homeMenuItem?.submitBtnRes?.let { it ->
                                            deskCommonUtil.getString(
                                                context, it
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

            }
        }

        return items
    }

    /**
     * Removes the previous widget rows first so repeated refreshes do not stack duplicate widgets,
     * then requests the first page of four tickets with assignee details.
     */
    fun loadTickets() {
        currentListData.removeAll(homeCards.toSet())
        uiHandler?.removeData(homeCards)
        val param = hashMapOf<String, String>()
        param["from"] = "1"
        param["limit"] = "4"
        param["include"] = "assignee"

        // Filters by department only when one is stored; an empty or null id requests tickets
        // without that filter.
        if(!TextUtils.isEmpty(prefUtil!!.departmentId)) {
            param["departmentId"] = prefUtil!!.departmentId;
        }

       // Asynchronous. The old widget rows are already gone by the time the callback runs, so the
       // widget reappears only if a non-empty list arrives.
       ZDPortalTicketsAPI.getTicketsList(object : ZDPortalCallback.TicketsCallback{
            override fun onTicketsListDownloaded(ticketsList: TicketsList?) {
                // No tickets: no widget, as when the portal answers with no content.
                val tickets = ticketsList?.data?.takeIf { it.size > 0 } ?: return
                // Serializes the API objects to JSON and parses them back to convert them into
                // TicketEntity; fields carry over by their JSON names.
                val ticketList: List<TicketEntity> = gson.fromJson(gson.toJson(tickets), object : TypeToken<List<TicketEntity>>() {}.type)
                // Cleared here so homeCards holds only this batch and the next loadTickets removes
                // exactly what this call inserts.
                homeCards.clear()
                // The header's Pair holds the request key "tickets", which doPerform reads as the
                // first element for "onTicketsViewAllClick", and the View All flag explained in
                // bindListItem.
                homeCards.add(
                    ZPlatformContentPatternData(
                        "tickets", Pair("tickets", ticketList.size == 4), "zpSectionHeaderPattern"
                    )
                )
                // Only the first three tickets become rows; the fourth serves only to decide the
                // View All flag.
                homeCards.addAll(ticketList.getAsDataList())
                // The widget rows are appended after the feature cards, both in the cached list
                // and in the UI.
                currentListData.addAll(homeCards)
                uiHandler?.insertData(homeCards)
            }

            // Failures are ignored: the widget stays removed and no error state is shown.
            override fun onException(ticketsException: ZDPortalException?) {

            }

        }, param)
    }

    /**
     * Works in two stages. First, the action key and payload give a request key: the Pair's first
     * or second element, a String payload, or "ticketDetails" for a tapped ticket. A null request
     * key ends the call. Second, the request key logs an analytics event and picks a screen key.
     * Add topic, chat, bot and preselected-form tickets navigate or launch directly and return.
     * All other request keys go to the drawer screen with the screen key in the bundle.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        val navBundle = Bundle()
        when(actionKey) {
            "onFirstHomeMenuClick", "onTicketsViewAllClick" -> {
                ((data as? ZPlatformContentPatternData)?.data as? Pair<*,*>)?.first as String?
            }
            "onSecondHomeMenuClick" -> {
                ((data as? ZPlatformContentPatternData)?.data as? Pair<*,*>)?.second as String?
            }

            "cardBtnClick", "cardCellClick", "onHomeMenuClick" -> {
                (data as? ZPlatformContentPatternData)?.data as? String
            }

            "openTicketDetail" -> {
                // The request key is "ticketDetails" even if the payload is not a ticket. In that
                // case selectedTicket becomes null and the detail navigation carries no ticket
                // ids.
                this.selectedTicket = (data as? ZPlatformContentPatternData)?.data as? TicketEntity
                "ticketDetails"
            }
            else -> null
        }?.let { requestKey ->
            when(requestKey) {
                "tickets" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.MY_TICKETS_CLICK
                    )
                    // The module id tells the drawer screen which module to open; Solutions and
                    // Community below set theirs the same way.
                    ZDPCommonConstants.TICKETS_ID.let {
                        navBundle.putString("currentModuleId", it)
                    }
                    "ticketDashboardScreen"
                }

                "Solutions" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.KB_CLICK
                    )
                    ZDPCommonConstants.KB_ID.let {
                        navBundle.putString("currentModuleId", it)
                    }
                    "kbCategoryListScreen"
                }

                "Community" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.COMMUNITY_CLICK
                    )
                    ZDPCommonConstants.COMMUNITY_ID.let {
                        navBundle.putString("currentModuleId", it)
                    }
                    "communityCategoryListParentScreen"
                }

                "submitTicket" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.SUBMIT_TICKET_CLICK
                    )
                    // With no preselected form the user first chooses a department. Otherwise the
                    // pair's first element is used as the department id and its second as the
                    // layout id.
                    val formToLoad = deskCommonUtil.formToLoad
                    if (formToLoad == null) {
                        ZDPCommonConstants.SUBMIT_TICKET_ID.let {
                            navBundle.putString("currentModuleId", it)
                        }
                        "ticketDepartmentScreen"
                    } else {
                        // A preselected form skips the department screen and opens the ticket editor directly
                        navBundle.putString("departmentId", formToLoad.first)
                        navBundle.putString("layoutId", formToLoad.second)
                        // The early return skips the drawer navigation at the end, since the
                        // editor is opened directly.
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().
                            setNavigationKey("ticketPropertyEditorScreen").
                            passData(navBundle).add().
                            build()
                        )
                        return
                    }
                }
                "addTopic" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.ADD_TOPIC_CLICK
                    )
                    // The bundle is empty here; the topic editor gets no module or department
                    // data.
                    navHandler?.startNavigation(
                        ZPlatformNavigationData().
                        setNavigationKey("communityTopicEditorScreen").
                        passData(navBundle).add().
                        build()
                    )
                    return
                }

                "liveChat" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.CHAT_CLICK
                    )
                    (context as Activity?)?.let { activity ->
                        zdpCommonUtil.checkAndStartChat(activity)
                    }
                    // Chat is started by the common utility only when there is a context; no
                    // navigation follows.
                    return
                }

                "gc" -> {
                    triggerAnEvent(
                        ZDeskEvents.ScreenName.DASHBOARD,
                        ZDeskEvents.Event.CLICK,
                        actionName = ZDeskEvents.ActionName.GC_CLICK
                    )
                    (context as Activity?)?.let { activity ->
                        ZDPortalLiveChat.show(activity)
                    }
                    // Shows the bot through the live chat SDK instead of navigating.
                    return
                }
                "ticketDetails" -> {
                    // These are set even when no ticket was captured; the ticket-specific values
                    // follow only if selectedTicket is non-null.
                    navBundle.putString("currentModuleId", ZDPCommonConstants.TICKETS_ID)
                    navBundle.putBoolean("isHideSideMenu", isHideSideMenu)
                    selectedTicket?.let { ticket ->
                        triggerAnEvent(
                            ZDeskEvents.ScreenName.DASHBOARD,
                            ZDeskEvents.Event.CLICK,
                            actionName = ZDeskEvents.ActionName.TICKET_LIST_ITEM_CLICK,
                            itemId = ticket.id,
                            eventData = ticket.ticketNumber
                        )
                        // The request key given to the navigation below is also "ticketDetails", a
                        // key onResultData handles, so the detail screen can return a refresh
                        // flag.
                        navBundle.putString("reqKey", requestKey)
                        navBundle.putString("ticketId", ticket.id)
                        navBundle.putString("ticketNumber", ticket.ticketNumber)
                        navBundle.putString("ticketChannel", ticket.channel)
                    }
                    "ticketDetailScreen"
                }
                else -> {
                    "kbCategoryListScreen"
                }
            }.let { screenKey ->
                navBundle.putString("asapScreenKey", screenKey)
                // Every branch that did not return ends here. The drawer screen is opened with
                // asapScreenKey naming the inner screen, and the request key identifies the
                // result.
                navHandler?.startNavigation(
                    ZPlatformNavigationData().setRequestKey(requestKey).
                    setNavigationKey("asapDrawerNavigationScreen").
                    passData(navBundle).
                    add().
                    build()
                )

            }
        }

    }

    /**
     * Error texts and images are set on every call before any data is loaded. Unless cached rows
     * exist, onListSuccess can run twice: first with cards built from stored settings, then again
     * after the config sync finishes.
     */
    override fun getZPlatformListData(
        onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_helpcenter_unavailable)
        serverErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_helpcenter_unavailable)
        noDataErrorHeaderRes = R.string.DeskPortal_Label_locked_category_error_label
        serverErrorHeaderRes = R.string.DeskPortal_Label_locked_category_error_label
        noDataErrorImg = R.drawable.zdp_ic_locked_category_error
        noDataErrorImgDark = R.drawable.zdp_ic_locked_category_error_night
        // Cached rows are returned as they are, with no sync and no ticket reload.
        if (currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
            return
        }
        // The first pass is not synced, so an empty card set still reports success, and tickets
        // are not fetched yet.
        if (prefUtil.isInitFetchDone) {
            loadHomeCards(onListSuccess, onFail, false)
        }

        // The sync runs even after the first pass. On success the cards are rebuilt and tickets
        // are loaded; on an exception the failure state is decided by checkDataAndInvokeOnFail;
        // serverHitNeeded does nothing.
        ZohoDeskAPIImpl.getInstance(context).checkAndSyncASAPConfig(object : ZDPortalCallback.ASAPSyncCallback {
            override fun onASAPSyncSuccess() {
                loadHomeCards(onListSuccess, onFail, true)
            }

            override fun onException(exp: ZDPortalException) {
                checkDataAndInvokeOnFail(onFail, exp)
            }

            override fun serverHitNeeded() {

            }

        })
    }

    /**
     * Rebuilds the feature cards in a fixed order: Solutions, Community, submit ticket, add topic,
     * live chat, bot. Each card needs its availability checks, and its config flag must not be
     * explicitly false.
     */
    fun loadHomeCards(
        onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isSynced: Boolean
    ) {
        currentListData.clear()
        val cardKeys = arrayListOf<String>()
        val cards = arrayListOf<ZPlatformContentPatternData>()

        // The "!= false" check lets a missing config or a null flag count as enabled; only an
        // explicit false hides the card.
        if (zdpCommonUtil.isKBAvailable() &&
            (homeUtil.currentConfig?.isKBEnabled != false)) {
            cardKeys.add("Solutions")
            cards.add(ZPlatformContentPatternData("Solutions", "Solutions", HC_CELL))
        }

        if (zdpCommonUtil.isCommunityAvailable() &&
            (homeUtil.currentConfig?.isCommunityEnabled != false)) {
            cardKeys.add("Community")
            cards.add(ZPlatformContentPatternData("Community", "Community", HC_CELL))
        }

        if (zdpCommonUtil.isAddTicketAvailable() &&
            (homeUtil.currentConfig?.isSubmitTicketEnabled != false)) {
            cardKeys.add("submitTicket")
            cards.add(ZPlatformContentPatternData("submitTicket", "submitTicket", HC_CELL_WITH_BTN))
        }

        // Add topic also requires a signed-in user and the desk-level add-topic setting.
        if (zdpCommonUtil.isCommunityAvailable() &&
            prefUtil.isUserSignedIn &&
            deskCommonUtil.isAddTopicEnabled &&
            (homeUtil.currentConfig?.isAddTopicEnabled != false)) {
            cardKeys.add("addTopic")
            cards.add(ZPlatformContentPatternData("addTopic", "addTopic", HC_CELL_WITH_BTN))
        }

        // Live chat needs an initiated chat session, business hours that allow chat, and the
        // desk-level setting.
        if (prefUtil.isLiveChatInitiated &&
            zdpCommonUtil.isChatAllowedByBusinessHours(context) &&
            deskCommonUtil.isLiveChatEnabled &&
            (homeUtil.currentConfig?.isLiveChatEnabled != false)) {
            cardKeys.add("liveChat")
            cards.add(ZPlatformContentPatternData("liveChat", "liveChat", HC_CELL_WITH_BTN))
        }

        // The bot card appears when either the Zia guide or the Zia bot is enabled, and also
        // requires the desk-level chatbot setting.
        if ((prefUtil.isZiaGuideEnabled || prefUtil.isZiaBotEnabled) &&
            deskCommonUtil.isChatBotEnabled &&
            (homeUtil.currentConfig?.isChatBotEnabled != false)) {
            cardKeys.add("gc")
            cards.add(ZPlatformContentPatternData("gc", "gc", HC_CELL_WITH_BTN))
        }

        currentListData.addAll(cards)
        // The UI is cleared before the new rows are delivered, which also drops any ticket widget
        // shown before.
        uiHandler?.clearData()
        // Only a synced pass with no cards reports failure (code 106). An unsynced empty pass
        // reports success with an empty list so the sync can still fill it.
        if (currentListData.isEmpty() && isSynced) {
            checkDataAndInvokeOnFail(onFail, ZDPortalException(106, "Server exception"))
        } else {
            onListSuccess.invoke(cards)
        }
        // Tickets load only after a sync. A null config allows them, while an existing config must
        // enable My Tickets.
        if(isSynced && zdpCommonUtil.isMyTicketsAvailable() &&
            (homeUtil.currentConfig == null || (homeUtil.currentConfig!!.isMyTicketsEnabled))) loadTickets()
    }

    /**
     * Subscribes to "ticketsWidgetRefresh" so onResultData receives refresh requests from other
     * screens, then asks the UI to render the header, top bar, list and bottom bar segments.
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (uiType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_Heading)
        navHandler?.subscribeForResult("ticketsWidgetRefresh")
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        triggerAnEvent(ZDeskEvents.ScreenName.DASHBOARD, ZDeskEvents.Event.LAUNCH)
    }

    /**
     * Both keys reload the widget only when the result bundle holds needRefresh = true; all other
     * keys and missing data are ignored.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        when (requestKey) {
            "ticketsWidgetRefresh",
            "ticketDetails"-> {
                if (data?.getBoolean("needRefresh") == true) {
                    loadTickets()
                }
            }
        }
    }

    /**
     * Turns the tickets into list rows keyed by ticket id. At most three rows are made, and only
     * the third gets the shadow pattern. For example, four tickets give indices 0 and 1 the plain
     * pattern and index 2 the shadow, and the fourth is dropped. Two tickets give no shadow row.
     */
    private fun List<TicketEntity>.getAsDataList(): ArrayList<ZPlatformContentPatternData> {
        return this.take(3).mapIndexed { index, data ->
            ZPlatformContentPatternData(
                data.id,
                data,
                if (index == 2) "zpTicketWithShadowPattern" else "zpTicketPattern"
            )
        }.toCollection(ArrayList())
    }

    /**
     * After the base retry, the list UI is refreshed, which asks for the list data again.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    /**
     * Replaces the back button's icon with the home logo, only if a "zpback" view exists.
     */
    override fun bindTopNavigation(
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.firstOrNull { it.key == "zpback" }?.also { item ->
            item.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_home_logo))
        }
        return items
    }

    /**
     * HC_CELL and HC_CELL_WITH_BTN are pattern keys that loadHomeCards assigns to cards. The rest
     * are view keys matched in bindItems and bindListItem.
     */
    companion object {
        internal const val HC_TITLE = "hcTitle"
        internal const val HC_DESC = "hcDesc"
        internal const val HC_CELL = "cardCell"
        internal const val HC_CELL_TITLE = "cardTitle"
        internal const val HC_CELL_DESC = "cardDesc"
        internal const val HC_CELL_IMAGE = "cardIcon"
        internal const val HC_CELL_BTN = "cardBtn"
        internal const val HC_CELL_WITH_BTN = "cardCellWithBtn"
    }
}
