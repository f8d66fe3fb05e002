/*
 * Drives a ticket detail screen. It loads a ticket, caches it in the binder, then starts parallel
 * requests for the department/layout fields, form sections, secondary contacts and resolution. The
 * header and bottom bar render only after all of those requests settle through one shared
 * dispatcher group. initialize reads the ticket id and flags, and the header request then starts
 * loading. The loaded state feeds bindItems, bindBottomNavigation and the two view-pager pages
 * through serialized bundles. doPerform opens reply, comment, edit or close-confirmation screens,
 * and onResultData folds their results back into shared state and republishes it to sibling
 * screens.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalContactsAPI
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.api.response.TicketResolution
import com.zoho.desk.asap.api.response.TicketSection
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import com.zoho.desk.asap.asap_tickets.repositorys.ContactsListAdapter
import com.zoho.desk.asap.asap_tickets.repositorys.TicketDetailsCacheCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketResolutionCallbackAdapter
import com.zoho.desk.asap.asap_tickets.repositorys.TicketStatusUpdateCallback
import com.zoho.desk.asap.asap_tickets.repositorys.TicketsRepository
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TicketDetailsBinder(c: Context) : ZDPortalDetailsBinder(c, ZDPCommonConstants.TICKETS_ID) {
    /**
     * Cached ticket. Once it is set, later header requests reuse it instead of calling the API,
     * and results from the property editor replace it.
     */
    private var ticketResponse: Ticket? = null
    /**
     * Set only when the ticket carries a resolution. It is serialized into the conversation page
     * bundle, as gson's output for null when absent.
     */
    private var ticketRes: TicketResolution? = null
    private var ticketId: String? = null
    private var ticketNumber: String? = null
    /**
     * First conversation thread as reported back by the conversation page. Its draft flag switches
     * the reply action between replying and editing the draft.
     */
    private var firstThread: TicketThreadEntity? = null
    /**
     * Reply icon view captured at bind time, so checkAndChangeOption can swap its image without
     * rebinding the whole bar.
     */
    private var replyIconData: ZPlatformViewData? = null
    /**
     * This and openStatus hold the name of the first status mapped to "closed" or "open". They are
     * used to rewrite the cached ticket's status when the closed state toggles.
     */
    private var closedStatus: String? = null
    private var openStatus: String? = null
    /**
     * Priority label captured in bindItems, so a property edit can update it in place.
     */
    private var priorityView: ZPlatformViewData? = null
    private var ticketSectionsList: ArrayList<TicketSection>? = null
    /**
     * Becomes true when any form section has a writable secondaryContacts field. It is handed to
     * reply screens to allow CC.
     */
    private var canEnableCC :Boolean = false
    /**
     * Blueprint tickets keep the close action hidden in the bottom bar.
     */
    private var hasBluePrint :Boolean = false
    private var apiRepository: TicketsRepository = RepositoryLocator.getInstance().getAPIRepoInstance(context)
    private val ticketUtil = RepositoryLocator.getInstance()
    /**
     * Contacts resolved from the ticket's secondary contact ids. The list is mutated in place
     * (clear, then addAll), so every reader sees one list; bundles get JSON snapshots of it.
     */
    private val secondaryContacts: ArrayList<ASAPContact> = arrayListOf()
    private var isClosed :Boolean = false
    private var isOnHold: Boolean = false
    /**
     * This flag and the two that follow come from the screen arguments and decide where back
     * navigation pops to in preview mode.
     */
    private var isTicketPreview: Boolean = false
    private var isDeptClosed: Boolean = false
    private var isLayoutClosed: Boolean = false
    private var ticketChannel : String? = null
    /**
     * Counts outstanding requests. Each fetch enters before calling and leaves in both its success
     * and failure callbacks, so the notify block in onTicketFetchSucc waits for all of them.
     */
    var dispatcherGrp:ASAPDispatcherGroup = ASAPDispatcherGroup()
    /**
     * Fields keyed by id, in response order. An empty map means the fields have not been loaded
     * yet.
     */
    var ticketFieldsList: LinkedHashMap<String,TicketField> = LinkedHashMap()

    /**
     * Selected pager index: 0 is the conversation page and 1 the properties page. -1 before any
     * selection hides both page-specific bottom holders.
     */
    private var currentPage: Int = -1

    /**
     * Resolves the ticket's secondary contact ids with one request, sending them comma-joined (ids
     * a, b, c become "a,b,c"). On success the shared list is replaced and passed to onFetched. On
     * failure, or when there are no ids, onFetched gets null and the list is left as it was. The
     * dispatcher group is entered only when a request is actually made.
     */
    private fun checkAndFetchContacts(
        deskTicketDetailResponse: Ticket,
        onFetched: ((ArrayList<ASAPContact>?) -> Unit)? = null
    ) {
        val secondaryContacts = deskTicketDetailResponse.secondaryContacts
        if (!secondaryContacts.isNullOrEmpty()) {
            dispatcherGrp.enter()
            val searchStr = TextUtils.join(",", secondaryContacts)
            ZDPortalContactsAPI.getContactsByIds(ContactsListAdapter({
                this.secondaryContacts.clear()
                this.secondaryContacts.addAll(it)
                onFetched?.invoke(this.secondaryContacts)
                dispatcherGrp.leave()

            }, {
                onFetched?.invoke(null)
                dispatcherGrp.leave()
            }), hashMapOf("ids" to searchStr))
        } else {
            onFetched?.invoke(null)
        }
    }

    /**
     * Sets visibility and icons per bottom bar key. A null ticket configuration imposes no limits
     * on reply, comment or edit. Close hides when the ticket is closed, has a blueprint, or
     * updates are disallowed. The property and conversation holders show only on their own page,
     * and only after loading clears isHideBottomActions.
     */
    override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindBottomNavigation(items)
        items.forEach {
            when (it.key) {
                "zpreplyParentHolder" -> {
                    val config = ticketUtil.ticketConfiguration
                    it.setHide(
                            if (config != null) !config.isReplyAllowed
                            else false
                    )
                }
                "zpcommentParentHolder" -> {
                    val config = ticketUtil.ticketConfiguration
                    it.setHide(
                            if (config != null) !config.isCommentAllowed
                            else false
                    )
                }
                "zpcloseTicketParentHolder" -> {
                    val config = ticketUtil.ticketConfiguration
                    it.setHide(
                            isClosed || hasBluePrint ||
                            (config != null && !config.isTicketUpdateAllowed)

                    )
                }
                "ZPPropertyBottomHolder" -> {
                    it.setHide(
                            isHideBottomActions || currentPage != 1
                    )
                }
                "ZPConversationBottomHolder" -> {
                    it.setHide(
                            isHideBottomActions || currentPage != 0
                    )
                }
                "zpEditTicketParentHolder" -> {
                    val config = ticketUtil.ticketConfiguration
                    it.setHide(config != null && !config.isTicketUpdateAllowed)
                }
                "zpreplyicon" -> {
                    // While the first thread is a draft, the reply item shows the edit icon,
                    // matching doPerform's switch to editDraft.
                    it.setImageData(null, if(firstThread?.isDraft == true) deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_edit) else deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_reply), null, null)
                    replyIconData = it
                }
                "zpcommenticon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_comment), null, null)
                }
                "zpcloseTicketicon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_ticket_close), null, null)
                }
                "zpeditPropertiesicon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_edit), null, null)
                }
                "zpeditPropertiesDesc" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Options_edit))
                }
            }
        }
        return items
    }

    /**
     * Serves the header from the cached ticket when present. Otherwise it fetches the ticket with
     * products included and caches it before continuing. On failure it sets the header error text
     * before reporting the failure state.
     */
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
    ) {
        ticketResponse?.let {
            onTicketFetchSucc(it, onHeaderSuccess)
        } ?: run {
            ZDPortalTicketsAPI.getTicketDetails(TicketDetailsCacheCallback(apiRepository, {
                ticketResponse = it
                onTicketFetchSucc(it, onHeaderSuccess)
            }, {
                serverErrorHeaderRes = R.string.DeskPortal_Errormsg_tickets_fetch_failure
                invokeOnFail(onFail, it)
            }), ticketId, hashMapOf("include" to "products"))
        }
    }

    /**
     * Queues the dependent requests on the shared group. Fields and form sections are requested
     * only while still unloaded, contacts every time, and the resolution only when the ticket has
     * one. Header delivery waits in notify until each entered request has left.
     */
    private fun onTicketFetchSucc(deskTicketDetailResponse: Ticket,
                                  onHeaderSuccess: (ZPlatformContentPatternData) -> Unit) {
        val fields = ticketFieldsList
        if(fields.isEmpty()) {
            fetchTicketFields(
                dispatcherGrp,
                deskTicketDetailResponse.departmentId, deskTicketDetailResponse.layoutId
            )
        }
        val sectionsList = ticketSectionsList
        if(sectionsList.isNullOrEmpty()) {
            fetchTicketForm(dispatcherGrp, deskTicketDetailResponse.departmentId, deskTicketDetailResponse.layoutId)
        }
        hasBluePrint = deskTicketDetailResponse.hasBluePrint()
        checkAndFetchContacts(
            deskTicketDetailResponse
        )
        deskTicketDetailResponse.resolution?.let {
            dispatcherGrp.enter()
            // The adapter takes the failure callback before the success callback
            ZDPortalTicketsAPI.getTicketResolution(TicketResolutionCallbackAdapter({
                dispatcherGrp.leave()
            },{
                ticketRes = it
                dispatcherGrp.leave()
            }), ticketId, null)
        }
        dispatcherGrp.notify {
            // Page-specific bottom holders stay hidden until all requests have settled.
            isHideBottomActions = false
            // Walks the status field's mappings. The first status mapped to open or closed is
            // remembered, and the entry named like the ticket's current status sets isClosed and
            // isOnHold. Example: mappings Open→open and Closed→closed with ticket status "Closed"
            // give closedStatus "Closed" and isClosed true.
            ticketFieldsList.filter { "status".equals(it.value.apiName, true) }.forEach { (t, u) ->
                if ("status" == u.apiName) {
                    u.statusMapping.forEach { t ->
                        if (t.mappingValue.equals("open", true) && openStatus.isNullOrBlank()) {
                            openStatus = t.name
                        }
                        if (t.mappingValue.equals("closed", true) && closedStatus.isNullOrEmpty()) {
                            closedStatus = t.name
                        }
                        if (t.name == ticketResponse?.status) {
                            isClosed = t.mappingValue.equals("closed",true)
                            isOnHold = t.mappingValue.equals("On Hold",true)
                        }
                    }
                }
            }
            // The header is delivered only after the closed state is known. The bottom bar then
            // re-renders so the close action reflects that state.
            onHeaderSuccess.invoke(ZPlatformContentPatternData(deskTicketDetailResponse.id, deskTicketDetailResponse))
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader)
            uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        }
    }

    /**
     * Builds the pager pages. The conversation page is always added. The properties page is added
     * only when the configuration is absent or allows properties. Each page gets its data as
     * bundle values, with objects serialized by gson, so a page holds a snapshot of the state at
     * build time.
     */
    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData> {
        val pageList = arrayListOf<ZPlatformPageContentPatternData>()
        val bundle = Bundle()
        bundle.putString("ticketId", ticketId)
        bundle.putString("ticketResolution", gson.toJson(ticketRes))
        bundle.putString("contactsData", gson.toJson(secondaryContacts))
        bundle.putString("ticketChannel", ticketChannel)
        bundle.putBoolean("isCCEnabled",canEnableCC)
        pageList.add(
            ZPlatformPageContentPatternData(
                "threadList",
                "threadList",
                bundle,
                deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_conversaiton)
            )
        )

        // Repeats the null-means-allowed rule used in bindBottomNavigation.
        val config = RepositoryLocator.getInstance().ticketConfiguration
        if(config == null || config.isTicketPropertiesAllowed) {
            val bundle = Bundle()
            bundle.putString("ticketId", ticketId)
            bundle.putString("ticketDetails", gson.toJson(ticketResponse))
            bundle.putString("contactsData", gson.toJson(secondaryContacts))
            bundle.putBoolean("isClosed",isClosed)
            bundle.putBoolean("isOnHold",isOnHold)
            pageList.add(
                ZPlatformPageContentPatternData(
                    "propertyDetail",
                    "propertyDetail",
                    bundle,
                    deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_properites)
                )
            )
        }


        return pageList
    }


    /**
     * Parses the first-thread JSON sent back by the conversation page. It switches the reply icon
     * to edit for a draft or to reply otherwise, and pushes only that item to the bottom bar. When
     * the bar has not bound yet, an empty list is pushed, and the icon is chosen at bind time from
     * firstThread.
     */
    private fun checkAndChangeOption(response: String?){
        if(response != null) {
            firstThread = gson.fromJson(response,TicketThreadEntity::class.java)
            firstThread?.let { entity ->
                val viewDataList = arrayListOf<ZPlatformViewData>()
                if(entity.isDraft) {
                    replyIconData?.let { it1 ->
                        viewDataList.add(it1)
                        it1.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_edit), null, null)
                    }
                }else{
                    replyIconData?.let { it1 ->
                        viewDataList.add(it1)
                        it1.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_reply), null, null)
                    }
                }
                uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar,viewDataList)
            }
        }
    }

    /**
     * Replaces the map before requesting, so entries from an earlier load are dropped. Fields with
     * a null id are skipped, and a repeated id keeps the later field. On failure the map stays
     * empty, so the next header load requests the fields again.
     */
    private fun fetchTicketFields(
        dispatcherGroup: ASAPDispatcherGroup,
        deptId: String,
        layoutId: String
    ){
        dispatcherGroup.enter()
        ticketFieldsList = linkedMapOf()
        apiRepository.getTicketFields(deptId,layoutId,{ fieldsList ->
            fieldsList.forEach {
                if(it != null && it.id != null)
                    ticketFieldsList[it.id!!] = it
            }
            dispatcherGroup.leave()
        } , {
            dispatcherGroup.leave()
        })
    }

    /**
     * Stores the sections and enables CC when a writable secondaryContacts field appears. Nothing
     * here resets canEnableCC to false. On failure the list stays null, so the next header load
     * retries.
     */
    private fun fetchTicketForm(
        dispatcherGroup: ASAPDispatcherGroup,
        deptId: String,
        layoutId: String) {
        dispatcherGroup.enter()
        apiRepository.getTicketSections(deptId,
            layoutId,{
                ticketSectionsList = it
                ticketSectionsList?.forEach{ section->
                    section.fields.forEach {  field->
                       if("secondaryContacts" == field.name && !field.isReadOnly){
                           canEnableCC = true
                       }
                    }
                }
                dispatcherGroup.leave()
            },{
                dispatcherGroup.leave()
            })
    }

    /**
     * Sends a status update of "Closed", passing closedStatus to the callback. On success it
     * toasts, marks the list screen for refresh and flips local state to closed; on failure it
     * only toasts. Runs only after the user confirms in the alert dialog.
     */
    private fun handleCloseTicket() {
        ZDPortalTicketsAPI.updateTicket(TicketStatusUpdateCallback(apiRepository, ticketId!!, closedStatus, {
            uiHandler?.showToast(
                deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toastmsg_close_ticket_success)
            )
            needRefresh = true
            updateTheStatusToProperties(true)
        },{
            uiHandler?.showToast(
                deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Toastmsg_close_ticket_failure)
            )
        }), ticketId, hashMapOf<String, Any>("status" to "Closed"), null)
    }

    /**
     * Changes local state only on a real transition. Closed to open writes openStatus into the
     * cached ticket, and open to closed writes closedStatus. A same-state call changes nothing but
     * still publishes the current flag and status as ticketStatusUpdate. The bottom bar then
     * re-renders so the close action shows or hides.
     */
    private fun updateTheStatusToProperties(curIsClosed: Boolean) {
        if(isClosed && !curIsClosed) {
            isClosed = false
            ticketResponse?.status = openStatus
        }else if(!isClosed && curIsClosed) {
            isClosed = true
            ticketResponse?.status = closedStatus
        }
        navHandler?.setResult(
            "ticketStatusUpdate",
            Bundle().apply {
                putBoolean("isClosed", isClosed)
                putString("ticketStatus", ticketResponse?.status)
            }
        )
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }



    /**
     * Copies the ticket into a TicketEntity by a JSON round trip through gson, then lets the
     * shared ticket renderer fill each header item. Nothing is bound while no ticket is cached.
     * The priority label is also captured for later in-place updates.
     */
    override fun bindItems(
            data: ZPlatformContentPatternData,
            items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val ticketEntity = ticketResponse?.run {
            val gson = Gson()
            val jsonVal = gson.toJson(this)
            gson.fromJson<TicketEntity>(jsonVal, object : TypeToken<TicketEntity>() {}.type)
        }
        ticketResponse?.let {
            items.forEach {
                TicketBinderUtil.getInstance(context).renderTicketMeta(
                        ticketEntity,
                        it,
                        true
                )
                if (it.key == "zpPriorityLabel") {
                    priorityView = it
                    it.setData(ticketEntity?.priority)
                }
            }
        }
        return items
    }

    /**
     * A reply becomes editDraft while the first thread is a draft, so the reply screen opens the
     * existing draft. Close opens the alert dialog screen, and its answer comes back in
     * onResultData under zpCloseTicket.
     */
    override fun doPerform(
            actionKey: String,
            data: ZPlatformPatternData?
    ) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpComment", "zpReply" -> {
                var actionKeyMod = actionKey
                if (actionKey == "zpReply" && firstThread?.isDraft == true) {
                    actionKeyMod = "editDraft"
                }
                navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().setRequestKey(actionKeyMod).add()
                                .passData(getBundle(actionKeyMod)).build()
                )
            }

            "zpEditProperties" -> {
                navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().setRequestKey("zpEditProperties")
                                .passData(getBundle("zpEditProperties")).build()
                )
            }

            "zpCloseTicket" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().setRequestKey("zpCloseTicket").add()
                        .setNavigationKey("asapAlertDialogScreen")
                        .passData(getBundle("zpCloseTicket")).build()
                )

            }
        }
    }

    /**
     * Reply-type actions return the ticket util's own bundle instead, so the base bundle and the
     * ticketId put here are not used for them. A missing ticketId is sent as "-1".
     */
    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        bundle.putString("ticketId", ticketId)
        when (actionKey) {
            "zpEditProperties" -> {
                bundle.putString("contactsData", gson.toJson(secondaryContacts))
                bundle.putString("ticketDetails", gson.toJson(ticketResponse))
            }
            "zpComment", "zpReply", "editDraft" -> {
                    return TicketBinderUtil.getInstance(context).passDataToTicketReply(
                            actionKey,
                            ticketId ?: "-1",
                            firstThread,
                        null,
                            canEnableCC,
                        secondaryContacts,ticketChannel
                    )
            }
            "zpsearch" -> {}
            "zpCloseTicket" -> {
                bundle.putString("alertMsg", deskCommonUtil.getString(context, R.string.DeskPortal_Tickets_Label_close_ticket_hint))
            }
        }
        return bundle
    }

    /**
     * Tells the previous screen whether the ticket changed here and its list must reload.
     */
    override fun getBundleForBackPress(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("needRefresh", needRefresh)
        return bundle
    }


    /**
     * Sets back-press data passing before base initialization, reports success, and renders the
     * top bar, bottom bar and container. It then reads the ticket id, number, channel and preview
     * flags. The title becomes "#" plus the ticket number, for example "#1024".
     */
    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        needToPassDataOnBackPress = true
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        onSuccess.invoke()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        ticketId = arguments?.getString("ticketId")
        ticketNumber = arguments?.getString("ticketNumber")
        ticketChannel = arguments?.getString("ticketChannel")
        ticketNumber?.let {
            screenTitle = "#$it"
        }
        // With null arguments the current values stay. A missing key reads as false.
        isTicketPreview = arguments?.getBoolean("isPreview") ?: isTicketPreview
        isDeptClosed = arguments?.getBoolean("isDeptFinished", false) ?: isDeptClosed
        isLayoutClosed = arguments?.getBoolean("isLayoutFinished", false) ?: isLayoutClosed

    }

    /**
     * After the base retry, a full UI refresh requests the header again.
     */
    override fun retryAction() {
        super.retryAction()
        uiHandler?.refresh()
    }

    /**
     * In preview mode, back pops to the first unfinished creation step: the department screen,
     * then the layout screen, else the property editor. For example, with the department done but
     * not the layout, it goes to ticketLayoutScreen. It flags the side menu as resuming and
     * consumes the press. Otherwise the parent tickets widget gets needRefresh, and the base
     * handler decides.
     */
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?>? {
        if(isTicketPreview) {
            val screenKey = if(!isDeptClosed) {
                "ticketDepartmentScreen"
            }else if(!isLayoutClosed) {
                "ticketLayoutScreen"
            }else{
                "ticketPropertyEditorScreen"
            }
            navHandler?.setResult("regKeySideMenu", Bundle().apply {
                putBoolean("resumeFromBackStack", true)
            })
            navHandler?.startNavigation(
                ZPlatformNavigationData.Builder()
                    .popUpTo(screenKey)
                    .build()
            )
            return Pair(true,null)
        }
        navHandler?.setParentResult("ticketsWidgetRefresh", Bundle().apply {
            putBoolean("needRefresh", needRefresh)
        })
        return super.onBackPressed()
    }

    /**
     * Re-renders the bottom bar so the page-specific holders follow the new page.
     */
    override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
        super.onPageSelected(recordId, fieldName, position)
        currentPage = position
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Reply results count only when addEditRes is present. Returned contacts replace the shared
     * list and are rebroadcast to the conversation and properties listeners. For convType 0, the
     * returned conversation is parsed and its draft flag is passed as the closed state. The whole
     * bundle is then forwarded as ticketResolution.
     */
    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "zpComment", "zpReply", "editDraft" -> {
                data?.apply {
                    val addEditRes = getString("addEditRes")
                    if (addEditRes != null) {
                        getString("contactsData")?.run{
                            secondaryContacts.clear()
                            secondaryContacts.addAll(gson.fromJson(this,object: TypeToken<ArrayList<ASAPContact>>() {}.type))
                            navHandler?.setResult("contactsDataToConversation", Bundle().apply {
                                putString("contactsData", this@run)
                            })
                            navHandler?.setResult("contactsData", Bundle().apply {
                                putString("contactsData", this@run)
                            })
                        }
                        if (getInt("convType", 1) == 0) {
                            var thread = gson.fromJson(
                                getString("conversation",""),
                                TicketThreadEntity::class.java
                            )
                            updateTheStatusToProperties(thread.isDraft)
                        }
                        navHandler?.setResult("ticketResolution", this)
                    }
                }
            }
            "zpEditProperties" -> {
                data?.let {
                    // A result without ticket details is ignored. Otherwise the edited ticket
                    // replaces the cache, and contacts are cleared, fetched again and republished
                    // once loaded.
                    val ticketStr = it.getString("ticketDetails") ?: return
                    ticketResponse = gson.fromJson(ticketStr, Ticket::class.java)
                    secondaryContacts.clear()
                    ticketResponse?.run {
                        checkAndFetchContacts(
                            this
                        ) {
                            navHandler?.setResult(
                                "contactsData", Bundle().apply {
                                    putString("contactsData", gson.toJson(secondaryContacts))
                                })
                        }
                        // Updates the captured priority label in place, showing "-None-" when the
                        // edited ticket has no priority.
                        priorityView?.let {
                            val priority = ticketResponse?.priority ?: "-None-"
                            it.setData(priority)
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.collapsingHeader, it)
                        }
                        navHandler?.setResult("ticketPropertiesReqKey", it)

                    }
                    needRefresh = true
                }
            }
            "firstThread" -> {
                data?.getString("firstThread")?.let {
                    checkAndChangeOption(it)
                }
                // needRefresh is sticky: once true it stays true, whatever this result says.
                needRefresh = needRefresh || data?.getBoolean("needRefresh",false) == true
            }
            "isClosed" -> {
                // A result without the flag returns without changing state.
                updateTheStatusToProperties(data?.getBoolean("isClosed")?:return)
            }
            "zpCloseTicket" -> {
                // Only the dialog's OK answer closes the ticket; any other answer does nothing.
                if (data?.getString("alertRes") == "zdp_alert_ok") {
                    handleCloseTicket()
                }
            }
        }
    }

}
