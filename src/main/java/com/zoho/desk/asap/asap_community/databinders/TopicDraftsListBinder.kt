package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.listItem
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Lists the user's community topic drafts. A long press starts selection mode, and selected rows
 * get the pattern key "zpSelectedPickListHolder" and are tracked in selectedDrafts. Selected
 * drafts can be deleted after a confirmation dialog. Tapping a row when nothing is selected
 * returns that draft to the caller.
 */
class TopicDraftsListBinder(c: Context) : ZDPortalListBinder(c,ZDPCommonConstants.COMMUNITY_ID) {

    /**
     * Captured in bindTopNavigation. refreshTopNavigation uses it directly, so the top bar must
     * have been bound first; getZPlatformListData checks isInitialized instead.
     */
    private lateinit var screenTitleView: ZPlatformViewData
    /**
     * Captured in bindTopNavigation and hidden by refreshTopNavigation after a delete. The same
     * bind-first rule applies.
     */
    private lateinit var deleteIconView: ZPlatformViewData
    /**
     * When non-empty, the screen is in selection mode: tapping toggles a row instead of returning
     * it, the title shows the selected count, and back clears the selection instead of leaving.
     */
    private val selectedDrafts = ArrayList<ZPlatformContentPatternData>()
    private var isLoadMoreAvailable = false
    /**
     * Set from the server count on each page, shown in the title, and decremented locally as soon
     * as a delete starts.
     */
    private var totalCount = 0
    var c: Context = c
    private var communityRepository: CommunityRepository = CommunityRepository.factory.getInstance(c)

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A non-load-more request reuses the cached rows without a network call. This is why
        // deleteDrafts clears currentListData before asking for a refresh.
        if (!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess.invoke(currentListData)
            return
        }
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_topics

        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Errormsg_no_topics)

        // fromIdx is the starting index of the next page. deleteDrafts resets it to 1, and the
        // success callback advances it by the number of rows received.
        communityRepository.fetchDrafts(fromIdx, { deskTopicsList, hasMoreList ->
            isLoadMoreAvailable = hasMoreList
            val list = ArrayList<ZPlatformContentPatternData>()
            deskTopicsList.data.forEach {
                list.add(ZPlatformContentPatternData(it.id, it))
            }

            // The check runs before fromIdx is advanced, so it only matches the first page of a
            // fresh load and drops stale cached rows.
            if (fromIdx == 1)
                currentListData.clear()

            currentListData.addAll(list)

            // For example, fromIdx 1 and a page of 25 drafts leaves fromIdx at 26 for the next
            // load-more call.
            totalCount = deskTopicsList.count
            fromIdx += deskTopicsList.data.size
            onListSuccess.invoke(list)
            uiHandler?.enableLoadMore(isLoadMoreAvailable)
            // The title can only be updated here if the top bar was already bound; otherwise
            // bindTopNavigation reads totalCount when it runs.
            if (::screenTitleView.isInitialized) {
                uiHandler?.updateSegmentItemUI(
                    topNavigationBar,
                    screenTitleView.apply {
                        setData(
                            deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Community_Title_draft,
                                R.string.DeskPortal_Label_draft,
                                totalCount.toString()
                            )
                        )
                    })
            }

        }, { exception ->
            when {
                // handleErrorToast treats code 101 as no network. With rows already shown, the
                // failure is passed on with the extra flag set to true.
                currentListData.isNotEmpty() && exception.errorCode == 101 -> {
                    invokeOnFail(onFail, exception, true)
                }
                // On a later page, errors 104 and 106 only stop further load-more requests, and
                // the rows already shown stay.
                currentListData.isNotEmpty() && fromIdx != 1 && (exception.errorCode == 106 || exception.errorCode == 104) -> {
                    uiHandler?.enableLoadMore(false)
                }
                else -> {
                    // Any other failure, or any failure on an empty list, goes through the normal
                    // failure path.
                    invokeOnFail(onFail, exception)
                }
            }
        })
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // onSuccess runs before the title and segments are rendered. The three segments are
        // rendered in top, list, bottom order.
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess.invoke()
        screenTitle = (
            deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_draft)
        )
        uiHandler?.renderSegmentUI(topNavigationBar)
        uiHandler?.renderSegmentUI(listItem)
        uiHandler?.renderSegmentUI(bottomNavigationBar)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        // The safe cast leaves draft null for non-topic data, so the row gets a null subject
        // instead of throwing.
        val draft = data.data as? CommunityTopic

        items.forEach {
            when (it.key) {
                "zplistitem" -> {
                    it.setData(draft?.subject)
                }
                "zpicon" -> {
                    // Rows with any pattern key other than "zpPickListHolder", such as a selected
                    // row, get rawData = true. A null key or the plain holder key shows the draft
                    // placeholder icon.
                    if (data.patternKey != null && data.patternKey != "zpPickListHolder") {
                        it.setData(rawData = true)
                    } else {
                        it.setImageData(
                            placeHolderIcon = deskCommonUtil
                                .getDrawable(context, R.drawable.zdp_ic_draft)
                        )
                    }
                }
            }
        }

        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        items.forEach {
            when (it.key) {
                "zpDelete" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil
                            .getDrawable(context, R.drawable.zdp_ic_action_delete)
                    )
                    // The delete action is visible only while at least one draft is selected.
                    it.hide = selectedDrafts.size==0
                    deleteIconView = it
                }
                "zpscreentitle" -> {
                    // With no selection, the title is the draft label with totalCount. In
                    // selection mode it is just the number selected, for example "3".
                    val title: String = if (selectedDrafts.size == 0) {
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Title_draft,
                            R.string.DeskPortal_Community_Title_draft,
                            R.string.DeskPortal_Label_draft,
                            totalCount.toString()
                        )
                    } else {
                        selectedDrafts.size.toString()
                    }
                    it.setData(title)
                    screenTitleView = it
                }
            }
        }
        return items
    }


    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "onLongPressedListItem" -> {
                draftAction(data as ZPlatformContentPatternData)
            }
            "selectListItem" -> {
                // With no selection, the tapped topic is serialized with gson under "topicData",
                // then set as the result for reqKey and the screen finishes.
                if (selectedDrafts.size == 0) {
                    val topic = (data as? ZPlatformContentPatternData)?.data as CommunityTopic
                    val draftBundle = Bundle()
                    draftBundle.putString("topicData", gson.toJson(topic))
                    navHandler?.setResultAndFinish(reqKey, draftBundle)
                } else {
                    draftAction(data as ZPlatformContentPatternData)
                }
            }
            "onDeleteClick" -> {
                // The request key is the action key, so the dialog's answer comes back to
                // onResultData under "onDeleteClick". Its texts come from getBundle.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn()
                        .setRequestKey(actionKey)
                        .add()
                        .setNavigationKey("asapAlertDialogScreen")
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        when (requestKey) {
            "onDeleteClick" -> {
                data?.apply {
                    // Only the positive button result "zdp_alert_ok" deletes; any other answer
                    // leaves the selection as it was.
                    when (getString("alertRes")) {
                        "zdp_alert_ok" -> {
                            deleteDrafts()
                        }
                    }
                }
            }
        }
    }

    private fun deleteDrafts() {
        selectedDrafts.takeIf { it.isNotEmpty() }?.let { selectedData ->

            val group = ASAPDispatcherGroup()

            // The rows and the count are removed from the UI before the server answers.
            // refreshTopNavigation then resets the title and hides the delete icon.
            uiHandler?.removeData(selectedData)
            totalCount -= selectedDrafts.size
            refreshTopNavigation()

            // Each delete enters the group, and both callbacks leave it. This makes group.notify
            // run once, after every request has finished.
            selectedData.forEach {
                group.enter()
                communityRepository.deleteTopic(
                    it.uniqueId, null,true, {
                        // needRefresh makes onBackPressed report that the drafts count changed.
                        // fromIdx is lowered once per removed row so the next page offset stays
                        // aligned, for example 26 becomes 24 after two deletions.
                        needRefresh = true
                        selectedDrafts.remove(it)
                        currentListData.remove(it)
                        fromIdx--
                        communityRepository.updateDrafts(it.data as CommunityTopic, true, false)
                        group.leave()
                    }, { exception ->
                        val errorMsg = deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_topic_delete_failure)

                        handleErrorToast(exception, errorMsg)
                        group.leave()
                    })
            }

            group.notify {
                // An empty selection here means every delete succeeded. The no-data state is shown
                // only when the count reaches zero.
                if (selectedDrafts.isEmpty()) {
                    val toastMsg = deskCommonUtil.getString(context, R.string.DeskPortal_Toastmsg_topic_deleted)
                    uiHandler?.showToast(toastMsg)
                    if (totalCount == 0) {
                        uiHandler?.renderUIState(
                            ZPUIStateType.noData,
                            true
                        )
                    }
                } else {
                    // Some deletes failed, so the selection, the cache and the paging are reset.
                    // The refresh then reloads from the server, and the failed rows reappear with
                    // a server count.
                    selectedDrafts.clear()
                    currentListData.clear()
                    fromIdx = 1
                    uiHandler?.refresh()
                }
            }
        }
    }

    /**
     * Both captured views are updated in one call. This requires bindTopNavigation to have run
     * earlier.
     */
    private fun refreshTopNavigation() {
        uiHandler?.updateSegmentItemUI(
            topNavigationBar,
            listOf(
                screenTitleView.apply {
                    setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_Title_draft,
                            R.string.DeskPortal_Community_Title_draft,
                            R.string.DeskPortal_Label_draft,
                            totalCount.toString()
                        )
                    )
                },
                deleteIconView.apply {
                    hide = true
                }
            )
        )
    }

    /**
     * Toggles a row between selected and plain by swapping its pattern key and adding or removing
     * it in selectedDrafts. The top bar is then re-rendered, so bindTopNavigation recomputes the
     * title and the delete icon.
     */
    private fun draftAction(it: ZPlatformContentPatternData) {
        var key = "zpSelectedPickListHolder"
        if (it.patternKey == "zpSelectedPickListHolder") {
            selectedDrafts.remove(it)
            key = "zpPickListHolder"
        } else {
            selectedDrafts.add(it)
        }
        it.patternKey = key

        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.updateData(it)

    }

    override fun retryAction() {
        uiHandler?.refresh()
    }

    /**
     * Server failures show the given message, but error code 101 is replaced with the no-network
     * toast.
     */
    private fun handleErrorToast(exception: ZDPortalException?, serverErrorMsg: String) {
        var msg = serverErrorMsg
        if (exception?.errorCode == 101)
            msg = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_network_connection_toast)
        uiHandler?.showToast(msg)
    }
    override fun onBackPressed(): Pair<Boolean, Pair<String, Bundle>?> {
        // With a selection active, every selected row is reset to the plain holder, and the back
        // press is consumed by returning true with no result.
        selectedDrafts.takeIf { it.isNotEmpty() }?.let { selected ->
            selected.forEach {
                uiHandler?.apply {
                    it.patternKey = "zpPickListHolder"
                    updateData(it)
                }
            }
            selectedDrafts.clear()
            uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
            return Pair(true, null)
        }
        // Otherwise back is not consumed. If any delete succeeded, a bundle with
        // "isNeedRefreshDraftsCount" is returned for reqKey.
        val bundle = if (needRefresh) Bundle().apply {
            putBoolean("isNeedRefreshDraftsCount",true)
        } else null
        return Pair(false, bundle?.let {
            Pair(
                reqKey,
                it
            )
        })
    }

    override fun getLoadMoreOffset() = 25

    override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) {
        super.onCheckedChange(recordId, fieldName, isChecked)
        // Unchecking a row's checkbox finds the row by uniqueId, which is the topic id set in
        // getZPlatformListData, and passes it to draftAction.
        if (!isChecked) {
            currentListData.find { it.uniqueId == recordId }?.apply { draftAction(this) }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Adds the delete confirmation message, title and positive button label to the base
        // bundle. The dialog opened by "onDeleteClick" uses this bundle.
        var bundle = super.getBundle(actionKey)
        bundle.putString(
            "alertMsg",
            deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_draft_alert_msg)
        )
        bundle.putString(
            "alertTitle",
            deskCommonUtil.getString(context, R.string.DeskPortal_Label_delete_draft_alert_title)
        )
        bundle.putString(
            "alertPositiveButton",
            deskCommonUtil.getString(context, R.string.DeskPortal_Options_delete)
        )
        return bundle
    }
}
