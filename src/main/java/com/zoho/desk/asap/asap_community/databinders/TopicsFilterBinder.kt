/*
 * Shows the community topic filter list and returns the chosen filter to the caller. `initialize`
 * reads the current filter, the current status and two permission flags from the arguments.
 * `getZPlatformListData` then builds the rows from the topic types that the repository returns.
 * `bindListItem` draws each row's tick, title, background, arrow and nested status list. While it
 * does this, it records each row's holder and arrow views in two maps so that later taps can
 * toggle them. Tapping a row with a status sub-filter expands or collapses that sub-filter.
 * Tapping any other row finishes the screen with that row's id.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TopicsFilterBinder(c: Context) :
    ZDPortalListBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    private val communityRepository = CommunityRepository.factory.getInstance(context)
    /**
     * Holds the raw arguments from `initialize` so that `getBundle` can hand them back unchanged.
     */
    private var initArgs : Bundle? = null
    /**
     * Maps each row's uniqueId to its "subFilterHolder" view. The map is filled during binding, so
     * it has no entry for a row until that row has been bound.
     */
    private var keyListMap = hashMapOf<String, ZPlatformViewData>()
    /**
     * Maps each row's uniqueId to its "zpItemIcon" arrow view, so a toggle can swap the arrow
     * without rebinding the row.
     */
    private var dropDownViewListMap = hashMapOf<String, ZPlatformViewData>()
    private var selectedFilterType: String? = null
    private var selectedFilterStatus: String? = null
    /**
     * When false, no row gets a sub-filter and the unreplied-posts row is left out.
     */
    private var isStatusAllowed = true
    private var isUnrepliedStatusAllowed = true

    // Only question, idea and problem topics offer a status sub-filter.
    private fun hasSubFilter(data: ZPlatformPatternData?): Boolean {
        // A null data value fails every comparison, so it never counts as having a sub-filter.
        return isStatusAllowed && (data?.uniqueId == "QUESTION" || data?.uniqueId == "IDEA" || data?.uniqueId == "PROBLEM")
    }

    private fun showHideSubFilter(data : ZPlatformPatternData?) {
        // Does nothing if the row has not been bound yet. A hidden holder ends with a down arrow
        // and a shown holder with an up arrow, and both views are pushed to the UI in one update.
        keyListMap[data?.uniqueId]?.let { subFilterHolder ->
            subFilterHolder.isHide = !subFilterHolder.isHide
            dropDownViewListMap[data?.uniqueId]?.let { viewData ->
                viewData.setImageData(
                    null, deskCommonUtil.getDrawable(
                        context,
                        if (subFilterHolder.isHide) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                    ), null, null
                )
                (data as? ZPlatformContentPatternData)?.let { contentPatternData ->
                    uiHandler?.updateData(contentPatternData, arrayListOf(subFilterHolder, viewData))
                }
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val iconTitle = data.data as? String
        // This is true for every row except the selected type once a status is set. For example,
        // with "IDEA" selected and status "nostatus", only the IDEA row starts expanded with an up
        // arrow.
        val isInitial = selectedFilterType != data.uniqueId || selectedFilterStatus == null
        // The tick and highlight go only on a selected row without a sub-filter. A selected
        // QUESTION row with status allowed shows no tick, because its choice lives in the nested
        // status list.
        val isSelectedWithoutSub = selectedFilterType == data.uniqueId && !hasSubFilter(data)
        items.forEach { item ->
            when (item.key) {
                "zpTickIcon" -> {
                    item.isHide = !isSelectedWithoutSub
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select),
                        null,
                        null
                    )
                }

                "zpItemTitle" -> {
                    item.setData(iconTitle)
                }

                "zpCommunityFilterItem" -> {
                    item.dataColor =
                        if (isSelectedWithoutSub) deskCommonUtil.currentThemeBuilder.listSelector else deskCommonUtil.currentThemeBuilder.itemBackground
                }

                "zpItemIcon" -> {
                    // Records the arrow view so that toggles can change it later.
                    dropDownViewListMap[data.uniqueId] = item
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(
                            context,
                            if (isInitial) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                        ),
                        null,
                        null
                    )
                    // Only rows with a status sub-filter show an arrow.
                    item.isHide = !hasSubFilter(data)
                }

                "subFilterHolder" -> {
                    // The holder is recorded for every row, but only rows with a sub-filter get a
                    // nested list.
                    keyListMap[data.uniqueId] = item
                    if (hasSubFilter(data)) {
                        item.isHide = isInitial
                        // The nested status list receives the selected status only for the row
                        // matching the selected type, so other rows start with no status chosen.
                        item.setListDataBridge(
                            TopicStatusFilterBinder(
                                context, data.uniqueId,
                                if (selectedFilterType == data.uniqueId) selectedFilterStatus else null,
                                reqKey
                            )
                        )
                    }
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The base handling runs first, and then this binder's own actions.
        super.doPerform(actionKey, data)
        when (actionKey) {
            "zpExphandIconClicked" -> {
                // This toggles the tapped row's holder and arrow by the same steps as
                // `showHideSubFilter`.
                keyListMap[data?.uniqueId]?.let { subFilterHolder ->
                    subFilterHolder.isHide = !subFilterHolder.isHide
                    dropDownViewListMap[data?.uniqueId]?.let { viewData ->
                        viewData.setImageData(
                            null, deskCommonUtil.getDrawable(
                                context,
                                if (subFilterHolder.isHide) R.drawable.zdp_ic_down_arrow else R.drawable.zdp_ic_up_arrow
                            ), null, null
                        )
                        (data as? ZPlatformContentPatternData)?.let { contentPatternData ->
                            uiHandler?.updateData(contentPatternData, arrayListOf(subFilterHolder, viewData))
                        }
                    }
                }
            }
            "selectListItem",
            "selectSubListItem" -> {
                // A row with a sub-filter only expands or collapses. Any other row, such as
                // "UNREPLIEDPOSTS", finishes the screen with its uniqueId returned as
                // "currentFilter".
                if (hasSubFilter(data)) {
                    showHideSubFilter(data)
                } else {
                    navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                        putString("currentFilter", data?.uniqueId)
                    })
                }
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Once `initialize` has stored arguments, this returns them for every action key.
        // Otherwise it falls back to the base bundle.
        return initArgs ?: super.getBundle(actionKey)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported at once, because no data is loaded in this method.
        onSuccess()
        initArgs = arguments
        // A missing filter defaults to "ALLTOPICS" and a missing status to "nostatus". So
        // `selectedFilterStatus` is non-null after this point.
        selectedFilterType = arguments?.getString("currentFilter") ?: "ALLTOPICS"
        selectedFilterStatus = arguments?.getString("currentFilterStatus") ?: "nostatus"
        // If a bundle is present but lacks the key, the flag is true. If there is no bundle at
        // all, the flag becomes false.
        isStatusAllowed = arguments?.getBoolean("isStatusAllowed", true) ?: false
        isUnrepliedStatusAllowed = arguments?.getBoolean("isUnRepliedPost", true) ?: false
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Label_filters)
        // All three segments are requested so the bars and list items get drawn.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        communityRepository.fetchTopicTypes({ response ->
            val topicsFilterList = arrayListOf<ZPlatformContentPatternData>()
            // "ALLTOPICS" is always the first row, whatever the repository returns.
            topicsFilterList.add(
                ZPlatformContentPatternData(
                    "ALLTOPICS",
                    deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_filterLabel)
                )
            )

            // Rows follow the order of the response, and any type not matched below is dropped.
            // For example, ["IDEA", "OTHER", "QUESTION"] yields ALLTOPICS, IDEA, QUESTION.
            response.forEach {
                when (it) {
                    "QUESTION" -> {
                        topicsFilterList.add(
                            ZPlatformContentPatternData(
                                "QUESTION",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_type_question)
                            )
                        )
                    }

                    "ANNOUNCEMENT" -> {
                        topicsFilterList.add(
                            ZPlatformContentPatternData(
                                "ANNOUNCEMENT",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_type_announcement)
                            )
                        )
                    }

                    "IDEA" -> {
                        topicsFilterList.add(
                            ZPlatformContentPatternData(
                                "IDEA",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_type_idea)
                            )
                        )
                    }

                    "DISCUSSION" -> {
                        topicsFilterList.add(
                            ZPlatformContentPatternData(
                                "DISCUSSION",
                                deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_type_discussion)
                            )
                        )
                    }

                    "PROBLEM" -> {
                        topicsFilterList.add(
                            ZPlatformContentPatternData(
                                "PROBLEM", deskCommonUtil.getString(context, R.string.DeskPortal_Community_topic_type_problem)
                            )
                        )
                    }
                }
            }

            // The unreplied-posts row is added last, and only when both permission flags are true.
            if (isStatusAllowed && isUnrepliedStatusAllowed) {
                topicsFilterList.add(
                    ZPlatformContentPatternData(
                        "UNREPLIEDPOSTS",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_topic_status_UNREPLIEDPOST
                        )
                    )
                )
            }
            // On failure, the error goes through `invokeOnFail` instead, and `onListSuccess` is
            // not called.
            onListSuccess(topicsFilterList)
        }, { invokeOnFail(onFail, it) })
    }
}
