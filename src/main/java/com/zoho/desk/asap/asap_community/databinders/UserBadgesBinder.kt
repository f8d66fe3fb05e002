/*
 * Loads a user's badges from the portal API and shows each as an icon with a name.
 * getZPlatformListData requests one page, adds every returned badge to currentListData keyed by
 * its position, then reports the list and calls onUiRendered; an empty or missing result reports
 * noData instead. bindListItem fills each row from its ASAPBadge. initialize only completes base
 * setup and signals success, leaving loading to the list request.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPBadge
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.BadgesCallbackAdapter
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * onUiRendered is called only after a non-empty badge list has been passed to onListSuccess.
 */
class UserBadgesBinder(context: Context,private val userId: String,val onUiRendered: () -> Unit) : ZDPortalListBinder(context) {

    private val repository = CommunityRepository.factory.getInstance(this.context)

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        query: String?,
        forceRefresh: Boolean
    ) {
        // Request the first page of the user's badges, ten at a time
        val params = HashMap<String, String>()
        // No further pages are requested, so only this one page of results is ever shown.
        params["from"] = 1.toString()
        params["limit"] = "10"
        // The first callback reports a failed request through onFail.
        ZDPortalUsersAPI.getUserBadges(BadgesCallbackAdapter({ invokeOnFail(onFail, it) }, { ASAPBadges ->
            ASAPBadges?.data?.let { badgeList ->
                if (badgeList.size >= 1) {
                    // Each badge's position in the response becomes its row identifier, so three
                    // badges get ids 0, 1 and 2.
                    badgeList.forEachIndexed { index, item ->
                        currentListData.add(
                            ZPlatformContentPatternData(
                                index.toString(), item
                            )
                        )
                    }
                    // Rows are appended to currentListData, which comes from the base binder, and
                    // that whole list is passed to onListSuccess.
                    onListSuccess(currentListData)
                    onUiRendered()
                } else onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            } ?: onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
        }), userId, params)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): java.util.ArrayList<ZPlatformViewData> {
        // Row data is the ASAPBadge stored in getZPlatformListData; a null badge leaves both the
        // icon URL and the label null.
        val badge = data.data as ASAPBadge?
        items.forEach {
            when (it.key) {
                "zpBadgeItemIcon" -> {
                    // The bundled badge drawable is passed along with the badge's iconUrl, which
                    // may be null.
                    it.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_badge),
                        badge?.iconUrl
                    )
                }
                "zpBadgeItemLabel" -> {
                    it.setData(badge?.name)
                }
            }
        }
        return items
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
    }
}
