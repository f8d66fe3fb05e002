/*
 * Feeds a paged list of community users to the platform list UI. getZPlatformListData either
 * replays the cached currentListData or calls the open triggerDataFetch hook. On success, each
 * ASAPUser becomes a row keyed by its id, fromIdx advances and the rows are appended to the cache.
 * bindListItem draws rows through the shared participant binding, and doPerform sends the tapped
 * user as JSON to the next screen. uiHandler and navHandler are used only after super.initialize
 * has run.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class CommunityUsersBinder(c: Context, currentModuleId: String = ZDPCommonConstants.COMMUNITY_ID) :
    ZDPortalListBinder(c, currentModuleId){

    var communityRepository = CommunityRepository.factory.getInstance(c)

    /**
     * Holds only the most recent page and is replaced on each success, while currentListData
     * gathers every page.
     */
    var usersList = listOf<ASAPUser>()

    override fun getLoadMoreOffset(): Int = 25

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The safe cast gives null when the row data is not an ASAPUser.
        val user = data.data as? ASAPUser
        zdpCommonUtil.bindParticipantsListItem(user, items)
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // Base actions run first, then info and item clicks share the same navigation.
        super.doPerform(actionKey, data)
        if (actionKey == "onInfoClick" || actionKey == "onItemClick") {
            // This hard cast throws if data is null or is not a content pattern.
            val user = (data as ZPlatformContentPatternData).data as? ASAPUser
            navHandler?.startNavigation(ZPlatformNavigationData().add().passData(Bundle().apply {
                // Gson writes the text "null" when user is null.
                this.putString("userData", gson.toJson(user))
            }).build())
        }
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (type: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        searchKey: String?,
        isPulledToRefresh: Boolean
    ) {
        // Outside a pull to refresh, cached rows are shown again and load more is turned off, with
        // no new fetch.
        if (!isPulledToRefresh && currentListData.isNotEmpty()) {
            onListLoaded()
            onListSuccess(currentListData)
            uiHandler?.enableLoadMore(false)
            return
        }
        // On success only the new page goes to onListSuccess; for example, 25 users move fromIdx
        // from 1 to 26.
        triggerDataFetch(onSuccess = { usersList, hasMore ->
                this.usersList = usersList
                val dataList = ArrayList<ZPlatformContentPatternData>()
                for (user in usersList) {
                    dataList.add(ZPlatformContentPatternData(user.id, user))
                }
                fromIdx += dataList.size
                currentListData.addAll(dataList)
                onListLoaded()
                onListSuccess(dataList)
                uiHandler?.enableLoadMore(hasMore)
            }, onFailure = { exception ->
                if (currentListData.isNotEmpty() && exception.errorCode == 101) {
                    // When rows are already shown and the code is 101, invokeOnFail gets the extra
                    // true flag.
                    invokeOnFail(onFail, exception, true)
                } else if (currentListData.isNotEmpty() && fromIdx != 1 && (exception.errorCode == 106 || exception.errorCode == 104)) {
                    // For a later page (fromIdx not 1) with code 104 or 106, only load more is
                    // stopped and the shown rows stay.
                    uiHandler?.enableLoadMore(false)
                } else {
                    invokeOnFail(onFail, exception)
                }
            })
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (type: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        this.isSearchAvailale = false
        this.noDataErrorImg = R.drawable.zdp_ic_no_users_error
        this.noDataErrorImgDark = R.drawable.zdp_ic_no_users_error_night
        this.noDataErrorDescRes = ""

        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    /**
     * Hook called just before every onListSuccess, both on a cache replay and after a fetch.
     */
    open fun onListLoaded() {

    }

    /**
     * The base body does nothing, so neither callback fires and no rows load unless this is
     * overridden.
     */
    open fun triggerDataFetch(
        onSuccess: (list: List<ASAPUser>, hasMore: Boolean) -> Unit,
        onFailure: (e: ZDPortalException) -> Unit
    ) {

    }

    override fun retryAction() {
        // Retry goes through uiHandler.refresh and does nothing if uiHandler is null.
        uiHandler?.refresh()
    }
}
