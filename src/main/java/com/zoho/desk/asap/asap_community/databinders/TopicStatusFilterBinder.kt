/*
 * Supplies a fixed, single-screen list of status filters for one community topic type and returns
 * the user's pick to the caller. getZPlatformListData builds the options for topicType without any
 * request, and each row carries a Pair of status key and localized label. bindListItem compares
 * each key with selectedStatus to show the tick and selector background on the current choice.
 * When a row is tapped, doPerform hands back both topicType and the chosen key under requestKey
 * and closes the screen. initialize reports success before the list segment is rendered.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * topicType picks which option set is built and is passed back unchanged; selectedStatus is the
 * status key to highlight, and null highlights nothing; requestKey names the result the caller
 * receives.
 */
class TopicStatusFilterBinder(
    context: Context,
    private var topicType: String,
    private var selectedStatus: String?,
    private val requestKey: String
) : ZDPortalListBinder(context, ZDPCommonConstants.COMMUNITY_ID) {

    /**
     * The base class handles the action first; only the selectSubListItem key is acted on here,
     * and other keys have no further effect.
     */
    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when (actionKey) {
            "selectSubListItem" -> {
                // The result Bundle pairs the unchanged topic type with the tapped row's status
                // key, not its label, so a tap on the Answered row of a QUESTION list returns
                // currentFilter QUESTION and currentFilterStatus answered.
                navHandler?.setResultAndFinish(requestKey, Bundle().apply {
                    putString("currentFilter",topicType)
                    putString("currentFilterStatus", ((data as? ZPlatformContentPatternData)?.data as Pair<String, String>).first)
                })
            }
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): java.util.ArrayList<ZPlatformViewData> {
        // Row data is the Pair built in getZPlatformListData: first is the status key, second the
        // display label.
        val itemData = data.data as Pair<String, String>?
        val isSelected = selectedStatus != null && selectedStatus == itemData?.first
        items.forEach {
            when (it.key) {
                "zpSubItemTitle" -> {
                    it.setData(itemData?.second)
                }
                "zpTickIcon" -> {
                    // The tick drawable is assigned on every row, and visibility alone shows which
                    // row is current.
                    it.hide = !isSelected
                    it.setImageData(null, deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_select))
                }
                "zpCommunityFilterItem" -> {
                    // Colors are read from the active theme on each bind, so the selected row uses
                    // listSelector and all others use itemBackground.
                    val theme = deskCommonUtil.getCurrentThemeBuilder()
                    it.dataColor = if (isSelected) theme.listSelector else theme.itemBackground
                }
            }
        }
        return items
    }

    /**
     * The list is built locally and returned at once; query and forceRefresh do not change the
     * result.
     */
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        forceRefresh: Boolean
    ) {
        val dataList = arrayListOf<ZPlatformContentPatternData>()
        // A topicType other than QUESTION, PROBLEM or IDEA leaves the list empty, and that empty
        // list still goes to onListSuccess rather than onFail.
        when (topicType) {
            "QUESTION" -> {
                // Each entry's first argument is its row identifier, unique within the list; the
                // Pair's first value is the key sent back on selection and its second is the
                // localized label.
                dataList.add(ZPlatformContentPatternData("QN_NO_STATUS", Pair("nostatus", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NOSTATUS))))
                dataList.add(ZPlatformContentPatternData("QN_MOST_VOTED", Pair("mostvoted", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED))))
                dataList.add(ZPlatformContentPatternData("QN_NEED_MORE_INFO", Pair("needmoreinfo", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NEEDMOREINFO))))
                dataList.add(ZPlatformContentPatternData("QN_ANSWERED", Pair("answered", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_ANSWERED))))
                dataList.add(ZPlatformContentPatternData("QN_UN_ANSWERED", Pair("unanswered", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_UNANSWERED))))
                dataList.add(ZPlatformContentPatternData("QN_WORKING_ON_IT", Pair("workingonit", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT))))
            }
            "PROBLEM" -> {
                // PROBLEM topics get nine statuses; nostatus, mostvoted, needmoreinfo and
                // workingonit reuse the keys used for QUESTION, under different row identifiers.
                dataList.add(ZPlatformContentPatternData("PR_NO_STATUS", Pair("nostatus", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NOSTATUS))))
                dataList.add(ZPlatformContentPatternData("PR_MOST_VOTED", Pair("mostvoted", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED))))
                dataList.add(ZPlatformContentPatternData("PR_NOT_A_PROB", Pair("notaproblem", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NOTAPROBLEM))))
                dataList.add(ZPlatformContentPatternData("PR_TEMP_FIX", Pair("temporaryfix", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_TEMPORARYFIX))))
                dataList.add(ZPlatformContentPatternData("PR_NO_SOLVED", Pair("solved", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_SOLVED))))
                dataList.add(ZPlatformContentPatternData("PR_NO_NEED_MORE_INFO", Pair("needmoreinfo", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NEEDMOREINFO))))
                dataList.add(ZPlatformContentPatternData("PR_UNSOLVED", Pair("unsolved", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_UNSOLVED))))
                dataList.add(ZPlatformContentPatternData("PR_ANALYSING", Pair("analyzing", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_ANALYZING))))
                dataList.add(ZPlatformContentPatternData("PR_WORKING_ON_IT", Pair("workingonit", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT))))
            }
            "IDEA" -> {
                // IDEA topics get seven statuses, sharing nostatus, mostvoted and workingonit with
                // the other types.
                dataList.add(ZPlatformContentPatternData("ID_NO_STATUS", Pair("nostatus", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_NOSTATUS))))
                dataList.add(ZPlatformContentPatternData("ID_MOST_VOTED", Pair("mostvoted", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_MOSTVOTED))))
                dataList.add(ZPlatformContentPatternData("MAY_BE_LATER", Pair("maybelater", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_MAYBELATER))))
                dataList.add(ZPlatformContentPatternData("ID_UNDER_REVIEW", Pair("underreview", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_UNDERREVIEW))))
                dataList.add(ZPlatformContentPatternData("ID_WORKING_ON_IT", Pair("workingonit", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_WORKINGONIT))))
                dataList.add(ZPlatformContentPatternData("ID_IMPLEMENTED", Pair("implemented", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_IMPLEMENTED))))
                dataList.add(ZPlatformContentPatternData("ID_WILL_NOT_IMPLEMENT", Pair("willnotimplement", deskCommonUtil.getString(context,
                    R.string.DeskPortal_Community_topic_status_WILLNOTIMPLEMENT))))
            }
        }
        // Called synchronously on every path; onFail is never used here.
        onListSuccess(dataList)
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported before the listItem segment is asked to render; if uiHandler is null
        // the render call is skipped.
        onSuccess()
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

}
