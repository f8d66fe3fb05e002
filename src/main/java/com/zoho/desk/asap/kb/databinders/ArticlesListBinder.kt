/*
 * Binds a paged list of knowledge-base articles to a platform list screen, taking its rows from
 * one of several sources: a fixed list type (recent, popular or previous/next articles), a tag, a
 * category, or a search string. initialize reads the screen arguments, sets the empty-state image
 * and text, and resets paging. The list UI then calls getZPlatformListData, which fetches a page
 * through kbRepository and routes every successful result through checkAndRenderList. That method
 * appends rows to currentListData and advances fromIdx, and these two fields plus
 * isLoadMoreAvailable are what tie one fetch to the next for load-more paging. onResultData clears
 * that state when a new search string arrives; bindListItem and bindItems fill rows and the tag
 * header, and doPerform opens the article detail.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDeskEvents
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * onArticlesLoaded receives true when a loaded page held at least five articles; articleLocale
 * defaults to the locale that KBConfigManager resolves for the context.
 */
internal class ArticlesListBinder(
    c: Context,
    var articleType: String? = null,
    var articleData: KBArticleEntity? = null,
    articleLocale: String = KBConfigManager.instance.resolveLocale(c),
    var canHideSideMenu: Boolean = false,
    var onArticleClicked: () -> Unit = {},
    var onArticlesLoaded: ((Boolean) -> Unit)? = null
) : KBListBinderBase(c, articleLocale) {

    constructor(context: Context) : this(c = context)

    // Written only by checkAndRenderList and always false after a background refresh; a load-more
    // call returns immediately while it is false.
    private var isLoadMoreAvailable: Boolean = false
    // "-1" means no category: getZPlatformListData then treats the list as search results, and
    // initialize skips setSearchCategory.
    private var categoryId: String = "-1"
    private var searchCategory: String? = null
    // Page size passed only to the recent/popular fetch; it stays 5 for a preview list and becomes
    // 50 in initialize for a full list.
    private var limit = 5
    // Set when any of the categoryId, kbSearchCategoryId, listType or selectedTag arguments is
    // present.
    private var isFullList = false


    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A first-page call with cached rows replays them without a request; the cache is emptied
        // only by onResultData or by a failure on the first page.
        if(!isLoadMore && currentListData.isNotEmpty()){
            onListSuccess(currentListData)
            return
        }
        // Neither callback is invoked here, so the UI receives no answer for this load-more call.
        if(isLoadMore && !isLoadMoreAvailable){
            return // Early return incase of no loadmore available
        }
        listHasData = false
        val onKbListSuccess = { articleList: List<KBArticleEntity>, isLoadMoreAvailable: Boolean, isBgRefreshing: Boolean ->
            checkAndRenderList(articleList, isLoadMoreAvailable, isBgRefreshing, onListSuccess, onFail)
        }
        // handleListError runs first in every case. Error 101 with rows already shown keeps them
        // and calls invokeOnFail with true. A failure while paging past the first page only
        // disables load-more and keeps the rows. Anything else clears the cache and reports the
        // failure.
        val onKbListFailed =  { ze: ZDPortalException? ->
            handleListError(onFail, ze)
            if(currentListData.isNotEmpty() && ze?.errorCode == 101){
                invokeOnFail(onFail, ze, true)
            } else if (currentListData.isNotEmpty() && fromIdx != 1) {
                uiHandler?.enableLoadMore(false)
            } else {
                currentListData.clear()
                invokeOnFail(onFail, ze)
            }
            Unit
        }
        // Sources are checked in a fixed precedence: articleType first, then selectedTag, then a
        // real categoryId, and finally the search string.
        articleType?.let {
            when (articleType) {
                "recentArticles", "popularArticles" -> {
                    kbRepository.fetchArticles(
                        categoryId,
                        fromIdx,
                        limit,
                        articleType!!,
                        onKbListSuccess,
                        onKbListFailed
                    )
                    return
                }
                "prevNextArticles" -> {
                    // Previous/next lists take their title from the current article's category, if
                    // it has one.
                    articleData?.categoryName?.let {
                        screenTitle = it
                    }
                    isHideSideMenu = canHideSideMenu
                    kbRepository.getPrevNextArticles(articleData, onKbListSuccess, onKbListFailed)
                    return
                }
            }
        }
        selectedTag?.let {
            kbRepository.articlesSearchByTag(categoryId, it, fromIdx, onKbListSuccess, onKbListFailed)
            return
        }
        if (categoryId != "-1") {
            kbRepository.getArticles(categoryId, fromIdx, onKbListSuccess, onKbListFailed)
        } else {
            // Without a category the list shows search results
            searchString?.takeIf { it.isNotBlank() }?.let {
                val searchStr = it
                noDataErrorImg = R.drawable.zdp_ic_error_search
                noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
                noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_matching_results
                noDataErrorDescRes = ""
                // The success callback compares the string it searched with the current
                // searchString, so a late response from an earlier query is dropped instead of
                // rendered.
                kbRepository.searchArticles(
                    fromIdx,
                    searchCategory,
                    searchStr,
                    { listData: List<KBArticleEntity>, isLoadMore: Boolean, isBackgroundRefresh: Boolean, searchedStr: String ->
                        if (searchString == searchedStr) {
                            checkAndRenderList(listData, isLoadMore, isBackgroundRefresh, onListSuccess, onFail)
                        }
                        return@searchArticles
                    }, onKbListFailed
                )
                return
            }
            // With no search text there is nothing to fetch, so the start-search empty state is
            // set and noData is reported directly.
            noDataErrorImg = R.drawable.zdp_ic_start_search
            noDataErrorImgDark = R.drawable.zdp_ic_start_search_night
            noDataErrorHeaderRes = R.string.DeskPortal_errormsg_your_search_ends
            noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_Label_start_search)
            onFail(ZPUIStateType.noData)
        }
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_articles
        // After a locale change the empty state becomes a language error that names the newly
        // resolved locale's language.
        if (isLocaleChanged){
            articleLocale = KBConfigManager.instance.resolveLocale(c)
            noDataErrorImg = R.drawable.zdp_ic_lang_error
            noDataErrorImgDark = R.drawable.zdp_ic_lang_error_night
            noDataErrorDescRes = (
                deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_articles_not_available_for_lang,
                    zdpCommonUtil.getLanguageFromLocale(articleLocale)))
        } else {
            noDataErrorDescRes = ""
            noDataErrorImg = R.drawable.zdp_ic_no_article
            noDataErrorImgDark = R.drawable.zdp_ic_no_article_night
        }
        onSuccess()
        // Restarting at index 1 makes the first page replace the cache in checkAndRenderList.
        fromIdx = 1
        // Arguments are read only when savedInstanceBundle is null.
        if (savedInstanceBundle == null) {
            screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
            arguments?.getString("categoryId")?.let {
                categoryId = it
                isFullList = true
            }
            arguments?.getString("kbSearchCategoryId")?.let {
                searchCategory = it
                isFullList = true
            }
            arguments?.getString("listType")?.let {
                articleType = it
                isFullList = true
            }
            // The default keeps the help-center title when no categoryName is passed.
            arguments?.getString("categoryName", screenTitle)?.let {
                screenTitle = it
            }
            arguments?.getString("selectedTag")?.let {
                selectedTag = it
                isFullList = true
            }
        }
        // A full list loads 50 per page and shows the top bar; the floating header, which carries
        // the tag title, appears only when listing by tag.
        if (isFullList) {
            limit = 50
            listUIHandler.renderSegmentUI(ZPSegmentType.topNavigationBar)
            if(selectedTag != null){
                listUIHandler.renderSegmentUI(ZPSegmentType.floatingHeader)
            }
        }
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
        if(isSearchEnabled) {
            navHandler?.subscribeForResult(ZDPCommonConstants.KB_ID)
        }
        // A real category also becomes the search scope.
        categoryId.takeIf { it != "-1" }?.let {
            setSearchCategory(it, categoryId)
        }
    }

    // Example: fromIdx 1 and five articles, not a background refresh, clears the cache, adds five
    // rows, sets fromIdx to 6 and enables load-more if the repository reported more. A background
    // refresh leaves fromIdx unchanged and disables load-more.
    private fun checkAndRenderList(listData: List<KBArticleEntity>, isLoadMore: Boolean, isBackgroundRefresh: Boolean, onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit){
        if (listData.isNotEmpty()) {
            // The first article's root category is handed to setSearchCategory together with this
            // list's categoryId.
            setSearchCategory(listData[0].rootCategoryId, categoryId)
        }
        var newList = ArrayList<ZPlatformContentPatternData>()
        isLoadMoreAvailable = isLoadMore && !isBackgroundRefresh
        for (article in listData) {
            newList.add(ZPlatformContentPatternData(article.id, article))
        }

        // For previous/next lists, a string-valued show-more row is appended when more exist;
        // otherwise the last article row is switched to lastArticlePattern.
        if (articleType == "prevNextArticles") {
            if (isLoadMore) {
                newList.add(ZPlatformContentPatternData("", "", "zpShowMorePattern"))
            } else {
                newList.lastOrNull()?.patternKey = "lastArticlePattern"
            }
        }
        // Only the first page replaces the cache; later pages are appended to it.
        if (fromIdx == 1) {
            currentListData.clear()
        }
        currentListData.addAll(newList)
        if(!isBackgroundRefresh){
            fromIdx = fromIdx + listData.size
        }
        if (newList.isNotEmpty()) {
            listHasData = true
            onListSuccess(newList)
            // Compares this page's size only: three articles pass false, five or more pass true.
            onArticlesLoaded?.invoke(listData.size >= 5)
        } else if(!isBackgroundRefresh){
            invokeOnFail(onFail, ZDPortalException(104, "No data"))
        }
        uiHandler?.enableLoadMore(isLoadMoreAvailable)
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The tag header text includes selectedTag, and the header is hidden when no tag is set.
        items.firstOrNull { it -> it.key.equals("zpTagHeader") }?.apply {
            this.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_tags_header, selectedTag))
            this.hide = selectedTag.isNullOrEmpty()
        }
        return items
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        (data.data as? KBArticleEntity)?.let {
            items.forEach { item ->
                when(item.key){
                    "zparticleicon" -> {
                        item.setImageData(null, deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file), null, null)
                    }
                    "zparticledescription" -> item.setData(it.title)
                    "zpShowMoreLabel" -> item.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
                }
            }
        }
        // String data marks the show-more row added in checkAndRenderList; the let returns items
        // whether or not the label was found.
        if(data.data is String){
            return items.firstOrNull { it.key.equals("zpShowMoreLabel") }?.apply {
                setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_show_more))
            }.let {
                items
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Set on every action, not only openArticleDetail; it becomes null when the data is not an
        // article.
        selectedArticle = (data as? ZPlatformContentPatternData)?.data as? KBArticleEntity
        if (actionKey == "openArticleDetail") {
            onArticleClicked()
            triggerAnEvent(
                ZDeskEvents.ScreenName.KB_ARTICLE_LIST,
                ZDeskEvents.Event.CLICK,
                ZDeskEvents.SourceOfTheEvent.ARTICLES_LIST,
                ZDeskEvents.ActionName.KB_ARTICLE_CLICK,
                selectedArticle?.id,
                selectedArticle?.title)
            navHandler?.startNavigation(
                ZPlatformNavigationData.Builder()
                    .add()
                    .passData(getBundle(actionKey))
                    .build())
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // Show more passes the current article's category and the screen title, so the next screen
        // can open the full category list.
        if (actionKey == "zpShowMoreActionClicked") {
            bundle.putBoolean("isHideSideMenu", isHideSideMenu)
            bundle.putString("categoryId", articleData?.categoryId)
            bundle.putString("categoryName", screenTitle)
        }
        return bundle
    }

    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        if(requestKey == ZDPCommonConstants.KB_ID){
            val searchStr = data?.getString("searchString")
            // A repeated string is ignored. A new one resets paging and the cache, so the refresh
            // makes getZPlatformListData fetch from the first result.
            if(searchStr != searchString){
                fromIdx = 1
                searchString = searchStr
                currentListData.clear()
                uiHandler?.refresh()
            }
        }
    }
}
