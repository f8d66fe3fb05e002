/*
 * Drives the community dashboard screen: it binds the tab bar, pager and toolbar items, supplies
 * two pager pages (categories and recent topics), and relays results between child screens.
 * Loading the header fetches topic types from the repository and then decides from the saved
 * landing page whether the tab bar and toolbar are shown. The tab bar and toolbar view data are
 * kept while binding, so later changes to canShowPagerTitle can be pushed back to the UI handler.
 * initialize renders the segments and subscribes to the background-refresh result, which
 * onResultData turns into toolbar progress.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.repositorys.CommunityRepository
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

internal class CommunityDashboardBinder internal constructor
    (
    private val c: Context
):


    ZDPortalDetailsBinder(c, ZDPCommonConstants.COMMUNITY_ID) {

    // Kept from bindItems and bindTopNavigation so changeTabBarVisibility can update them later;
    // both stay null until those binds run, and then updates are skipped.
    private var tabBarView: ZPlatformViewData? = null
    private var toolbarParent: ZPlatformViewData? = null

    // Starts false, so the tab bar and toolbar stay hidden until the header fetch or a pass-on
    // result sets it.
    private var canShowPagerTitle: Boolean = false

    private var selectedCategory: CommunityCategoryEntity? = null

    private var communityRepository: CommunityRepository = CommunityRepository.factory.getInstance(c)


    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        items.forEach {
            when (it.key) {
                "communityTypeTabBar" -> {
                    it.isHide = !canShowPagerTitle
                    tabBarView = it
                }

                "community-TabViewPagingLayout" -> {
                    // Passes true unless the landing page is exactly "ALLCATEGORY"; a null
                    // preference also gives true, because null != "ALLCATEGORY".
                    it.setData(null, null, communityRepository.preference?.landingPage != "ALLCATEGORY")
                }

                "categories" -> {
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_sections_subheading
                        )
                    )
                }

                "communityTopicListScreen" -> {
                    it.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Community_lable_recent
                        )
                    )
                }
            }
        }
        return items
    }

    // Re-applies canShowPagerTitle to both kept items and asks the UI handler to redraw only their
    // segments, container for the tab bar and topNavigationBar for the toolbar.
    private fun changeTabBarVisibility() {
        tabBarView?.let {
            it.isHide = !canShowPagerTitle
            uiHandler?.updateSegmentItemUI(ZPSegmentType.container, it)
        }
        toolbarParent?.let {
            it.isHide = !canShowPagerTitle
            uiHandler?.updateSegmentItemUI(ZPSegmentType.topNavigationBar, it)
        }
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Only the first "topNavigationHolder" item is kept and given the current visibility
        // before the base class binds the rest.
        items.firstOrNull { it.key == "topNavigationHolder" }?.let {
            toolbarParent = it
            it.isHide = !canShowPagerTitle
        }
        return super.bindTopNavigation(items)
    }


    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        communityRepository.fetchTopicTypes({
            // For example, a landing page of "ALLCATEGORY" gives false and hides the tabs, while
            // any other value or a null preference shows them.
            canShowPagerTitle = communityRepository.preference?.landingPage != "ALLCATEGORY"
            // The header carries no content of its own; the empty pattern data only signals
            // success.
            onHeaderSuccess.invoke(ZPlatformContentPatternData("", ""))
            changeTabBarVisibility()
        }, {
            // On failure the tabs are forced visible before the failure state is passed on.
            canShowPagerTitle = true
            changeTabBarVisibility()
            invokeOnFail(onFail, it)
        })
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String,
    ): ArrayList<ZPlatformPageContentPatternData> {
        // The page ids "1" and "2" go with the same two titles that bindItems sets on the
        // "categories" and "communityTopicListScreen" items.
        return ArrayList<ZPlatformPageContentPatternData>().apply {
            add(ZPlatformPageContentPatternData("1", "communityCategoryListScreen", pageTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_sections_subheading)))
            add(ZPlatformPageContentPatternData("2", "communityTopicChildListScreen", pageTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Community_lable_recent)))
        }
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The base class must run first, because it sets up uiHandler and navHandler, which the
        // following calls use through safe calls.
        super.initialize(arguments, onSuccess, onFail, detailUIHandler, navigationHandler)
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        // Subscribing here is what lets "isBgRefreshing" results reach onResultData.
        navHandler?.subscribeForResult("isBgRefreshing")
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when (requestKey) {
            "reqCommunityCategId" -> {
                data?.let {
                    // The category selection is passed on unchanged under the same key; a null
                    // bundle is dropped.
                    navHandler?.setResult("reqCommunityCategId", data)
                }
            }
            "communityPasson" -> {
                data?.let {
                    // Moves to the screen named in the bundle, gives it the whole bundle and
                    // closes this dashboard; without "screenId" there is no move.
                    it.getString("screenId")?.let { screenId ->
                        navHandler?.startNavigation(
                            ZPlatformNavigationData.invoke().passOn().setNavigationKey(screenId)
                                .passData(data).finishCurrentScreen().build()
                        )
                    }
                }

                data?.let {
                    // The pager title is shown again only when the pass-on flag is false
                    if (it.getBoolean("communityPasson").takeIf { result -> !result } != null) {
                        canShowPagerTitle = true
                        changeTabBarVisibility()
                    }
                }
            }

            "isBgRefreshing" -> {
                data?.let {
                    // A missing flag reads as false and hides the progress.
                    showHideToolbarProgress(it.getBoolean("isBgRefreshing"))
                }
            }

        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // Coming back to this screen sends a result with both category ids null, so listeners of
        // "reqCommunityCategId" drop any earlier selection.
        Bundle().apply {
            putString("communityCategId",  null)
            putString("communitySubCategoryId", null)
            navHandler?.setResult("reqCommunityCategId", this)
        }
    }

    override fun retryAction() {
        super.retryAction()
        // After the base retry, the whole UI is refreshed, which loads the header and pages again.
        uiHandler?.refresh()
    }
}
