/*
 * Loads a community user's achievement record and binds it into a dashboard of point, badge and
 * level cards with two nested lists. initialize reads the user id from the arguments and asks for
 * the container segment to render. getZPlatformHeaderData fetches the achievement through the
 * community repository and caches it before signalling success. bindItems then fills each view
 * item by key from that cached record. It also captures the points and badges card holders and
 * hides them, and the nested list binders unhide those holders later through their callbacks and
 * the UI handler.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.ASAPGameAchievement
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class UserDashboardBinder(c: Context) : ZDPortalDetailsBinder(c) {

    /**
     * Set only by a successful achievement fetch. While it is null, the count items are bound from
     * nulls and the level item falls back to its default text.
     */
    private var userAchievement: ASAPGameAchievement? = null
    private var userId: String? = null

    // Card holders stay hidden until their list reports data
    private var userPointsHolder: ZPlatformViewData? = null
    private var userBadgesHolder: ZPlatformViewData? = null

    /**
     * Repository instance obtained from the shared factory for this context. It is used only for
     * the achievement fetch.
     */
    private val communityAPIRepo = CommunityRepository.factory.getInstance(c)

    override fun getZPlatformHeaderData(onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
        // If no "userData" argument was given, userId is still null here and is passed through
        // unchanged. On success the record is cached and an empty pattern is returned. On failure
        // the error goes to invokeOnFail together with the caller's onFail.
        communityAPIRepo.getUserAchievement(userId, onSuccess = {
            userAchievement = it
            onHeaderSuccess(ZPlatformContentPatternData(""))
        }, onFailure = {
            invokeOnFail(onFail, it)
        })
    }

    /**
     * The given list is changed in place and returned as the same object. Items whose keys are not
     * matched below are left untouched.
     */
    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "zpPointCount" -> {
                    // Points go through the shared count formatter, while badgeCount below is set
                    // unformatted.
                    it.setData(deskCommonUtil.getFormattedCount(userAchievement?.points))
                }
                "zpPointLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                }
                "zpBadgeLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
                }
                "zpBadgeCount" -> {
                    it.setData(userAchievement?.badgeCount)
                }
                "zpLevelLabel" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_level))
                }
                "zpLevelCount" -> {
                    // A null or empty level name shows "0 Labs". For example, a level name ""
                    // becomes "0 Labs", and a level name "Gold" stays "Gold".
                    it.setData(userAchievement?.level?.name?.takeIf { str -> str.isNotEmpty() }?:"0 Labs")
                }
                "zpBadgesIcon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_badges))
                }
                "zpPointsIcon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_points))
                }
                "zpLevelIcon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_user_level))
                }
                "zpPointHeader" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_points))
                }
                "zpBadgesHeader" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_badges))
                }
                "infoCardHeader" -> {
                    it.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Label_dashboard))
                }
                "zpPointsListItem" -> {
                    // Without a "userData" string in initialize no list is set, and the card stays
                    // hidden. The callback reveals the points card only if
                    // "dashboardPointsCardHolder" has already been bound; otherwise it does nothing
                    // and the card stays hidden.
                    it.setListDataBridge(ScoreBoardBinder(context, userId ?: return@forEach) {
                        userPointsHolder?.apply {
                            hide = false
                            // The changed hide flag is sent to the container segment, so the
                            // revealed card is redrawn.
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, this)
                        }
                    })
                }
                "dashboardPointsCardHolder" -> {
                    // The holder is kept so the points list callback can reveal it later. Whether
                    // it is captured in time depends on the order of the items in the list.
                    userPointsHolder = it
                    it.hide = true
                }
                "dashboardBadgeItem" -> {
                    // Same contract as the points list: no list without a userId, and the badges
                    // card is revealed only once its holder has been captured.
                    it.setListDataBridge(UserBadgesBinder(context, userId ?: return@forEach) {
                        userBadgesHolder?.apply {
                            hide = false
                            uiHandler?.updateSegmentItemUI(ZPlatformUIProtoConstants.ZPSegmentType.container, this)
                        }
                    })
                }
                "dashboardBadgesCardHolder" -> {
                    userBadgesHolder = it
                    it.hide = true
                }
            }
        }
        return items
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // Base initialization runs before the user id is read and before the container render is
        // requested.
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        // Null when arguments are missing or lack "userData". The list items bound later then set
        // no list.
        userId = arguments?.getString("userData")
        // Does nothing if uiHandler is null.
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
    }

}
