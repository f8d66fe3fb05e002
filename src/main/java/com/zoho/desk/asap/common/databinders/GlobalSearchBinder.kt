/*
 * Runs a global search screen made of a top bar (search field and clear icon) and a tabbed pager.
 * The pager's pages depend on what is available: KB, community, tickets when signed in, plus a
 * leading "All" page in some cases. initialize reads the starting module and category ids, the
 * first header request builds the pages, and getZPlatformViewPagerData hands them out. Text
 * changes and tab selections send the current search text to the selected page through
 * navHandler.setResult, keyed by the matching pageIds entry. pages and pageIds are rebuilt
 * together and must stay index-aligned.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GlobalSearchBinder(context: Context) : ZDPortalDetailsBinder(context) {
    private var searchText: String? = null
    private var currentModule: String? = null
    private var kbCategoryId: String? = null
    private var communityCategoryId: String? = null
    /**
     * Both views are assigned in bindTopNavigation; onTextChange reads clearIconView and doPerform
     * reads searchField, so those calls need that bind to have run first.
     */
    private lateinit var searchField: ZPlatformViewData
    private lateinit var clearIconView: ZPlatformViewData
    /**
     * Stays null until onPageSelected fires. While it is null, scheduleSearch sends nothing and
     * bindItems falls back to the index of currentModule.
     */
    private var selectedPageIndex: Int? = null

    /**
     * These ids identify page contents and differ from the ZDPCommonConstants ids stored in
     * pageIds, which key the search results.
     */
    val allPageId = "101"
    val kbPageId = "102"
    val communityPageId = "103"
    val ticketsPageId = "104"
    private var binderContext: Context = context
    /**
     * Entry i is the setResult key for pages[i], so every add to pages is paired with an add at
     * the same position here.
     */
    val pageIds = mutableListOf<String>()

    private var pages = ArrayList<ZPlatformPageContentPatternData>()

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)

        items.forEach { data ->
            when (data.key) {
                "zpsearcheditfield" -> {
                    searchField = data
                    uiHandler?.requestFocusItemUI(data.key)
                    data.setData(
                        data = searchText ?: "",
                        placeHolderData = deskCommonUtil.getString(
                            binderContext,
                            R.string.DeskPortal_Options_search
                        )
                    )
                }

                "zpclearicon" -> {
                    data.setHide(searchText.isNullOrBlank())
                    clearIconView = data
                    data.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close))
                }
            }
        }
        return items
    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        super.onTextChange(recordId, fieldName, text)
        var textChanged = false
        // Blank-to-blank edits never count as changes. For example, null to "" stays false, "ab"
        // to "ab" is false, and null to "a" is true and schedules a search.
        if (!(searchText.isNullOrBlank()) || !(text.isNullOrBlank())) {
            textChanged = !((searchText ?: "") == (text ?: ""))
        }
        searchText = text
        if (textChanged) {
            scheduleSearch(500)
        }
        uiHandler?.updateSegmentItemUI(
            ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,
            clearIconView.apply { setHide(searchText.isNullOrEmpty()) }
        )
    }

    private fun buildSearchPages() {
        pages.clear()
        // One Bundle object goes to every page. Keys put for later pages, such as
        // communitySearchCategoryId or globalSearchPages, therefore also sit in the bundle held by
        // earlier pages.
        val bundle = Bundle()
        val globalSearchPages = ArrayList<String>()
        bundle.putBoolean(ZDPCommonConstants.BUNDLE_KEY_IS_GLOBAL_SEARCH, true)
        bundle.putBoolean("isHideSideMenu", true)
        pageIds.clear()

        // KB
        if (zdpCommonUtil.isKBAvailable()) {
            bundle.putString("kbSearchCategoryId", kbCategoryId)
            val title = deskCommonUtil.getString(
                binderContext,
                R.string.DeskPortal_Dashboard_helpcenter_title
            )
            pages.add(
                ZPlatformPageContentPatternData(
                    kbPageId,
                    pageKey = "kbArticleChildListScreen",
                    pageData = bundle,
                    pageTitle = title
                )
            )
            globalSearchPages.add("SOLUTIONS")
            pageIds.add(ZDPCommonConstants.KB_ID)
        }

        // Community
        if (zdpCommonUtil.isCommunityAvailable()) {
            bundle.putString("sortOption", "122333")
            bundle.putString("communitySearchCategoryId", communityCategoryId)
            val title = deskCommonUtil.getString(
                binderContext,
                R.string.DeskPortal_Dashboard_community_title
            )
            pages.add(
                ZPlatformPageContentPatternData(
                    communityPageId,
                    pageKey = "communityGlobalSearchTopicListScreen",
                    pageData = bundle,
                    pageTitle = title
                )
            )
            globalSearchPages.add("COMMUNITY")
            pageIds.add(ZDPCommonConstants.COMMUNITY_ID)
        }

        // Tickets
        if (prefUtil.isUserSignedIn()) {
            bundle.putString("sortOption", "122333")
            val title = deskCommonUtil.getString(
                binderContext,
                R.string.DeskPortal_Dashboard_myticket_title
            )
            pages.add(
                ZPlatformPageContentPatternData(
                    ticketsPageId,
                    pageKey = "ticketChildListScreen",
                    pageData = bundle,
                    pageTitle = title
                )
            )
            globalSearchPages.add("CASES")
            pageIds.add(ZDPCommonConstants.TICKETS_ID)
        }

        // "All" needs at least two other pages, a signed-in user and no department id. For KB and
        // tickets this gives pages [All, KB, Tickets] and pageIds [ALL_ID, KB_ID, TICKETS_ID],
        // both inserted at index 0 to keep them aligned.
        if (pages.size > 1 && prefUtil.isUserSignedIn() && TextUtils.isEmpty(prefUtil.getDepartmentId())) {
            bundle.putStringArrayList("globalSearchPages", globalSearchPages)
            pages.add(
                0,
                ZPlatformPageContentPatternData(
                    allPageId, pageKey = "globalSearchAllChildListScreen", pageData = bundle,
                    deskCommonUtil.getString(
                        binderContext,
                        R.string.DeskPortal_Community_sub_forum_filter_all
                    )
                )
            )
            // Inserting at 0 keeps pageIds aligned with pages after the "All" page was placed
            // first.
            pageIds.add(0, ZDPCommonConstants.ALL_ID)
        }
    }

    // Passes the current search text to the selected page after the given delay.
    private fun scheduleSearch(timeDelay: Long) {
        // Each call makes its own Job and scope and nothing cancels earlier ones. Every pending
        // launch reads searchText only after its delay, so rapid typing can send the latest text
        // several times.
        val searchJob = Job()
        val searchScope = CoroutineScope(Dispatchers.IO + searchJob)

        searchScope.launch {
            delay(timeDelay)
            // Skips delivery until the pages are built and a tab has been selected.
            if (pageIds.isNotEmpty() && selectedPageIndex != null) {
                val bundle = Bundle()
                bundle.putString("searchString", searchText)
                val selectedPageId = pageIds[selectedPageIndex!!]

                // setResult is switched to the main thread because the delay ran on the IO
                // dispatcher.
                withContext(Dispatchers.Main) {
                   navHandler?.setResult(selectedPageId, bundle)
                }
            }
        }
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        // Sets the tab to open. If currentModule is absent from pageIds, indexOf returns -1.
        items.firstOrNull { it.key == "global-TabViewPagingLayout" }?.setData(
            rawData = selectedPageIndex ?: pageIds.indexOf(currentModule)
        )
        return items

    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "clearSearch") {
            // Only the field is emptied here; searchText itself is not reset by this action.
            uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar,
                searchField.setData("")
            )
            uiHandler?.requestFocusItemUI("zpsearcheditfield")
        }
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        // Pages are built lazily on the first header request, and both branches return the same
        // header data.
        val headerData = if (pages.isNotEmpty()) {
            ZPlatformContentPatternData("1")
        } else {
            buildSearchPages()
            ZPlatformContentPatternData("1")
        }
        onHeaderSuccess.invoke(headerData)
    }

    override fun getZPlatformViewPagerData(
        recordId: String,
        fieldName: String
    ): ArrayList<ZPlatformPageContentPatternData>? {
        // Returns the live list itself, which stays empty until getZPlatformHeaderData has built
        // it.
        return pages
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        // A null bundle leaves all three values null, which makes the initial tab index -1 and
        // passes null category ids to the pages.
        currentModule = bundle?.getString("currentModule")
        kbCategoryId = bundle?.getString("kbSearchCategoryId")
        communityCategoryId = bundle?.getString("communitySearchCategoryId")

        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.container)
        detailUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
        onSuccess()
    }

    override fun onPageSelected(recordId: String, fieldName: String, position: Int) {
        super.onPageSelected(recordId, fieldName, position)
        selectedPageIndex = position
        // A tab switch delivers the current text at once, without the typing delay.
        scheduleSearch(0)
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        // Rebuilding refills pages and pageIds in place so that tab titles pick up the new
        // locale's strings.
        if (isLocaleChanged) {
            buildSearchPages()
        }
    }

}
