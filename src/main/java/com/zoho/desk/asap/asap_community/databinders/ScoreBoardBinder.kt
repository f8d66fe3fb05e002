/*
 * Lists the score board entries for one user. getZPlatformListData asks ZDPortalUsersAPI for
 * userId's board through ScoreBoardCallbackAdapter, with ScoreBoardFailureHandler taking failures.
 * A non-empty result is appended to currentListData, then onUiRendered runs and the whole cache is
 * delivered. bindListItem fills the name, description, rounded points and a fixed icon. initialize
 * reports success at once, before any data arrives.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPScoreBoard
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.asap_community.repositorys.ScoreBoardCallbackAdapter
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import kotlin.math.roundToInt

class ScoreBoardBinder(c: Context, val userId: String, val onUiRendered : (() -> Unit)) : ZDPortalListBinder(c) {

    val communityRepository = CommunityRepository.factory.getInstance(context)

    override fun getZPlatformListData(onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, searchKey: String?, isRefresh: Boolean) {
        // A null or empty result calls neither onListSuccess nor onFail.
        ZDPortalUsersAPI.getScoreBoard(ScoreBoardCallbackAdapter(ScoreBoardFailureHandler, {
            it?.data?.let {
                if(it.isNotEmpty()){
                    // Row keys are positions "0", "1" and so on, and each row gets the same
                    // element as t.
                    it.forEachIndexed { index, t -> currentListData.add(ZPlatformContentPatternData(index.toString(), it[index])) }
                    onUiRendered()
                    onListSuccess(currentListData)
                }
            }
        }), userId, hashMapOf())
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // This cast throws if the row data is a different type.
        val item = data.data as ASAPScoreBoard?
        items.forEach { viewData ->
            when (viewData.key) {
                "zpPointItemHeader" -> {
                    viewData.setData(item?.name)
                }

                "zpPointItemDetail" -> {
                    viewData.setData(item?.description)
                }

                "zpPoints" -> {
                    // Points are rounded to the nearest Int before formatting, so 12.5 shows as
                    // 13; a null item or null pointsEarned throws here.
                    viewData.setData( deskCommonUtil.getFormattedCount(item?.pointsEarned?.toDouble()!!.roundToInt().toString()))
                }

                "zpPointIcon" -> {
                    // Every row shows the same points drawable.
                    viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_points))
                }
            }
        }
        return items
    }

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported right after super, without waiting for the fetch.
        onSuccess()
    }
}
