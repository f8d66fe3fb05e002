/*
 * Drives a knowledge-base category list screen: it lists root categories or the subcategories of
 * one category, and can first resolve that category from a permalink. For a subcategory screen it
 * also appends popular and recent article sections. getZPlatformListData is the entry point; it
 * either replays cached rows or goes through checkAndFetchCategories. That method's success
 * callback either forwards straight to another screen through checkAndPassOn, or publishes the
 * rows and then adds the article sections through checkAndFetchSubList. initialize must run first,
 * because it loads the ids from the arguments that every fetch, binding and navigation Bundle
 * depends on.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup
import com.zoho.desk.asap.common.utils.ZDeskEvents.ActionName
import com.zoho.desk.asap.common.utils.ZDeskEvents.Event
import com.zoho.desk.asap.common.utils.ZDeskEvents.ScreenName
import com.zoho.desk.asap.common.utils.ZDeskEvents.SourceOfTheEvent
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * Holds per-screen state; a null categoryId marks the root category list, and a non-null one marks
 * a subcategory screen.
 */
internal class CategoriesListBinder(context: Context) : KBListBinder(context) {

    private val kbRepository = KbRepository.getInstance(context)
    /**
     * Set from the arguments or from the permalink lookup; it switches icons, event names, the
     * load-more offset and the article sections.
     */
    private var categoryId: String? = null
    /**
     * When present, the category is fetched by permalink before any list request.
     */
    private var categoryPermaLink: String? = null
    private var parentCategoryId: String? = null
    private var parentCategName = ""
    /**
     * Set only after a locale change, when the screen came from a parent category without a
     * permalink; it makes the root category load before the current one.
     */
    private var rootCategId: String? = null
    private var sectionsCount = 0
    /**
     * Mirrors the last remote response's load-more flag; a load-more request is ignored while it
     * is false.
     */
    private var isLoadMoreAvailable = false
    /**
     * Cached popular-article section rows (header, articles, optional show-more); an empty list
     * means not yet fetched, and a locale change empties it.
     */
    private var popularArticlesData: ArrayList<ZPlatformContentPatternData> = ArrayList<ZPlatformContentPatternData>()
    private var recentArticlesData: ArrayList<ZPlatformContentPatternData> = ArrayList<ZPlatformContentPatternData>()
    /**
     * The uniqueId of the tapped show-more row, either "popularArticles" or "recentArticles", sent
     * on as listType.
     */
    private var currentList: String? = null
    /**
     * Replaced on every doPerform call, becoming null when the tapped data is not a category;
     * getBundle reads it.
     */
    private var selectedCategory: KBCategoryEntitiy? = null

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A plain reload with rows already cached replays them without a request, but still
        // re-inserts the article sections, which are not part of currentListData.
        if (!isLoadMore && !currentListData.isNullOrEmpty()) {
            onListSuccess(currentListData)
            checkAndFetchSubList()
        } else {
            if (categoryPermaLink != null) {
                // The lookup sets categoryId, so everything afterwards treats this as a
                // subcategory screen.
                kbRepository.fetchCategoryWithPermalink(categoryPermaLink!!, { category ->
                    categoryId = category.id
                    if (category.sectionsCount.toInt() > 0) {
                        checkAndFetchCategories(onListSuccess, onFail, isLoadMore)
                    } else {
                        // A category without sections is handed to the article list. If
                        // checkAndPassOn declines because the locale changed, an empty list is
                        // delivered instead.
                        if (!checkAndPassOn(category.sectionsCount.toInt(), category.id)) {
                            onListSuccess(ArrayList())
                        }
                    }
                }, { exception ->
                    invokeOnFail(onFail, exception)
                })
            } else {
                checkAndFetchCategories(onListSuccess, onFail, isLoadMore)
            }
        }
    }

    private fun checkAndFetchCategories(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        // Returns without calling either callback when more rows are requested but the last remote
        // page reported none.
        if (isLoadMore && !isLoadMoreAvailable) return
        // The callback receives the categories, whether they came from local data, and whether
        // more pages exist.
        val listSuccessCallback: (List<KBCategoryEntitiy>, Boolean, Boolean) -> Unit = { categories, isFromLocal, isLoadMoreAvail ->
            setSearchCategory(categories[0].rootCategId ?: categoryId, categoryId)
            if (categories.size == 1 && categoryId == null && checkAndPassOn(categories[0].sectionsCount.toInt(), categories[0].id)) {
                selectedCategory = categories[0]
                // The auto-navigate event is fired only for a non-local result that reports no
                // further pages.
                if (!isFromLocal && !isLoadMoreAvail) {
                    triggerAnEvent(ScreenName.KB_CATEGORIES, Event.AUTO_NAVIGATE, SourceOfTheEvent.KB_CATEGORIES_LIST, ActionName.KB_CATEGORY_CLICK, selectedCategory?.id, selectedCategory?.translatedName)
                }
                // An empty list goes to the UI because checkAndPassOn has already started
                // navigation that finishes this screen.
                onSuccess(ArrayList())
            } else {
                showHideToolbarProgress(isFromLocal)
                val meltedData = ArrayList<ZPlatformContentPatternData>()
                // fromIdx of 1 means the first page, so the accumulated rows are dropped to avoid
                // duplicating them on reload.
                if (fromIdx == 1) {
                    currentListData.clear()
                }
                categories.forEach {
                    meltedData.add(ZPlatformContentPatternData(it.id, it))
                }

                // Only a remote page that reports more advances the offset. For example, fromIdx
                // goes 1 → 51 → 101, which matches the 50 in getLoadMoreOffset for the root list.
                if (!isFromLocal && isLoadMoreAvail) {
                    fromIdx += 50
                }

                isLoadMoreAvailable = isLoadMoreAvail
                currentListData.addAll(meltedData)
                // currentListData keeps every page so far, while onSuccess receives only this
                // batch.
                listHasData = true
                onSuccess(meltedData)
                uiHandler?.enableLoadMore(isLoadMoreAvail)
                // Article sections are requested only after remote data, so local and remote
                // deliveries do not both start them.
                if (!isFromLocal) {
                    checkAndFetchSubList()
                }
            }
        }
        val listFailureCallback: (ZDPortalException) -> Unit = { exception ->
            handleListError(onFail, exception)
        }

        // The root category's result is ignored; its callback only starts the current category's
        // fetch. The boolean is true only when the screen has neither a permalink nor a parent id.
        if (rootCategId != null) {
            // Load the root category first, then the current one
            kbRepository.fetchCategories(rootCategId!!, true, { _, _, _ ->
                kbRepository.fetchCategories(categoryId ?: rootCategId!!, categoryPermaLink == null && parentCategoryId == null, listSuccessCallback, listFailureCallback)
            }, listFailureCallback)
        } else if (categoryId != null) {
            kbRepository.fetchCategories(categoryId!!, categoryPermaLink == null && parentCategoryId == null, listSuccessCallback, listFailureCallback)
        } else {
            // Without any category id, root categories are paged from fromIdx.
            kbRepository.fetchRootCategories(fromIdx, listSuccessCallback, listFailureCallback)
        }
    }

    /**
     * Runs only on subcategory screens.
     */
    private fun checkAndFetchSubList() {
        if (categoryId != null) {
            // Both sections are fetched in parallel only when both caches are empty. Otherwise
            // only the cached sections are inserted and nothing is refetched.
            if (popularArticlesData.isNullOrEmpty() && recentArticlesData.isNullOrEmpty()) {
                ASAPDispatcherGroup().apply {
                    fetchPopularArticles(this)
                    fetchRecentArticles(this)
                    // notify runs after both fetches have left the group, so the two sections are
                    // inserted together, popular before recent.
                    notify {
                        checkAndInsertSubList()
                    }
                }
            } else {
                checkAndInsertSubList()
            }
        }
    }

    private fun checkAndInsertSubList() {
        if (!popularArticlesData.isNullOrEmpty()) {
            uiHandler?.insertData(popularArticlesData)
        }
        if (!recentArticlesData.isNullOrEmpty()) {
            uiHandler?.insertData(recentArticlesData)
        }
    }

    private fun fetchPopularArticles(asapDispatcherGroup: ASAPDispatcherGroup) {
        // Each path below calls leave once: success, failure or cache hit. Otherwise notify in
        // checkAndFetchSubList would never run.
        asapDispatcherGroup.enter()
        if (popularArticlesData.isNullOrEmpty()) {
            // Five articles are asked for, starting at the first article.
            kbRepository.fetchArticles(categoryId, 1, 5, "popularArticles", { popularArticles, hasSubArticles, _ ->
                popularArticlesData.clear()
                // The header row carries a String as its data, which is how bindListItem tells it
                // apart from article and category rows.
                popularArticlesData.add(
                    ZPlatformContentPatternData(
                        "1",
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Helpcenter_articles_popular_articles
                        ), "zpSectionHeaderPattern"
                    )
                )
                popularArticlesData.addAll(getAsDataList(popularArticles, hasSubArticles))
                // The show-more row's uniqueId becomes currentList in doPerform and then listType
                // in getBundle.
                if (hasSubArticles) {
                    popularArticlesData.add(
                        ZPlatformContentPatternData(
                            "popularArticles", deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Label_show_more
                            ), "zpShowMorePattern"
                        )
                    )
                }
                // On failure the cache stays empty, so the next checkAndFetchSubList tries again.
                asapDispatcherGroup.leave()
            }, {
                asapDispatcherGroup.leave()
            })
        } else {
            asapDispatcherGroup.leave()
        }
    }

    private fun fetchRecentArticles(asapDispatcherGroup: ASAPDispatcherGroup) {
        asapDispatcherGroup.enter()
        if (recentArticlesData.isNullOrEmpty()) {
            // Fetches the same first five articles as the popular section, but tagged
            // "recentArticles".
            kbRepository.fetchArticles(categoryId, 1, 5, "recentArticles", { recentArticles, hasSubArticles, _ ->
                recentArticlesData.clear()
                // The recent header uses uniqueId "0", and the popular header uses "1".
                recentArticlesData.add(
                    ZPlatformContentPatternData(
                        "0",
                        deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_articles_recent_articles),
                        "zpSectionHeaderPattern"
                    )
                )
                recentArticlesData.addAll(getAsDataList(recentArticles, hasSubArticles))
                if (hasSubArticles) {
                    recentArticlesData.add(
                        ZPlatformContentPatternData(
                            "recentArticles", deskCommonUtil.getString(
                                context,
                                R.string.DeskPortal_Label_show_more
                            ), "zpShowMorePattern"
                        )
                    )
                }
                asapDispatcherGroup.leave()
            }, {
                asapDispatcherGroup.leave()
            })
        } else {
            asapDispatcherGroup.leave()
        }
    }

    /**
     * The last article gets the shadow pattern unless a show-more row follows it. For example, 3
     * articles with hasLoadMore false gives indexes 0 and 1 zpArticlePattern and index 2
     * zpArticleWithShadowPattern.
     */
    private fun getAsDataList(topicsList: List<KBArticleEntity>, hasLoadMore: Boolean): ArrayList<ZPlatformContentPatternData> {
        val itemsList = arrayListOf<ZPlatformContentPatternData>()
        topicsList.forEachIndexed { index, item ->
            itemsList.add(
                ZPlatformContentPatternData(
                    item.id,
                    item,
                    if (index == topicsList.size - 1 && !hasLoadMore) "zpArticleWithShadowPattern" else "zpArticlePattern"
                )
            )
        }
        return itemsList
    }

    /**
     * The kind of row is chosen by the type of data.data: a String means a header or show-more
     * row, then an article, and otherwise a category, which can still be null.
     */
    override fun bindListItem(data: ZPlatformContentPatternData, kvPair: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        val category = data.data as? KBCategoryEntitiy
        val article = data.data as? KBArticleEntity
        val subName = data.data as? String

        if (subName != null) {
            kvPair.forEach { viewData ->
                when (viewData.key) {
                    "zpShowMoreLabel", "zpSectionHeaderTitle" -> {
                        viewData.setData(subName)
                    }
                }
            }
        } else if (article != null) {
            kvPair.forEach { viewData ->
                when (viewData.key) {
                    "zparticledescription" ->
                        viewData.setData(article.title)
                    "zparticleicon" ->
                        viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_file))
                }
            }
        } else {
            kvPair.forEach { viewData ->
                when (viewData.key) {
                    "zpCategoryTitle", "zparticledescription" -> {
                        viewData.setData(category?.translatedName)
                    }
                    "zpCategoryDescription" -> {
                        // Falls back to the translated name when the description is null or empty.
                        val description = category?.description?.takeIf { it.isNotEmpty() } ?: category?.translatedName
                        viewData.setData(description)
                    }
                    "zpCategoryIcon", "zpcategoryimage" -> {
                        // Subcategory screens show a folder placeholder; the root list shows
                        // placeholder text derived from the name. Both use the category logo when
                        // one exists.
                        if (categoryId != null) {
                            viewData.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_folder), photoURL = category?.logoUrl)
                        } else {
                            viewData.setImageData(placeHolderText = deskCommonUtil.getPlaceHolderText(category?.translatedName), photoURL = category?.logoUrl)
                        }
                    }
                    "zpSectionsCount" -> {
                        viewData.setData(deskCommonUtil.getFormattedCount(category?.sectionsCount))
                        // Missing or non-positive counts hide both the count and its heading.
                        viewData.isHide = (category?.sectionsCount?.toInt() ?: 0) <= 0
                    }
                    "zpSectionsTitle" -> {
                        viewData.setData(
                            deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_categories_subheading)
                        )
                        viewData.isHide = (category?.sectionsCount?.toInt() ?: 0) <= 0
                    }
                    "zpArticleCount" -> {
                        viewData.setData(deskCommonUtil.getFormattedCount(category?.articlesCount))
                        viewData.isHide = (category?.articlesCount?.toInt() ?: 0) <= 0
                    }
                    "zpArticleTitle" -> {
                        viewData.setData(
                            deskCommonUtil.getString(context, R.string.DeskPortal_Helpcenter_articles_subheading)
                        )
                        viewData.isHide = (category?.articlesCount?.toInt() ?: 0) <= 0
                    }
                    "zpShowMoreLabel" -> viewData.setData(
                        deskCommonUtil.getString(
                            context,
                            R.string.DeskPortal_Label_show_more
                        )
                    )
                }
            }
        }
        return kvPair
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        // The superclass handles the action first; the branches below only add navigation for this
        // screen's keys.
        super.doPerform(actionKey, data)
        selectedCategory = (data as? ZPlatformContentPatternData)?.data as? KBCategoryEntitiy
        when (actionKey) {
            "subcategory", "openCategory" -> {
                var categoryArticleCount = 0
                var categorySectionCount: Int? = 0
                var screeName = ScreenName.KB_CATEGORIES
                var eventSource = SourceOfTheEvent.KB_CATEGORIES_LIST
                var eventActionName = ActionName.KB_CATEGORY_CLICK
                // When data is not a content row, the section count stays 0, so the tap leads to
                // the article list.
                if (data is ZPlatformContentPatternData) {
                    selectedCategory = data.data as? KBCategoryEntitiy
                    categoryArticleCount = selectedCategory?.articlesCount?.toInt() ?: 0
                    categorySectionCount = selectedCategory?.sectionsCount?.toInt()
                }
                // On a subcategory screen, the same tap is reported with subcategory screen and
                // event names.
                if (categoryId != null) {
                    screeName = ScreenName.KB_SUB_CATEGORIES
                    eventSource = SourceOfTheEvent.KB_SUB_CATEGORIES_LIST
                    eventActionName = ActionName.KB_SUB_CATEGORY_CLICK
                }
                // Nothing happens, not even the event, when the row has no category or its
                // sectionsCount is null.
                categorySectionCount?.let { sc ->
                    triggerAnEvent(screeName, Event.CLICK, eventSource, eventActionName, selectedCategory?.id, selectedCategory?.translatedName)
                    // A positive section count opens another subcategory list, and zero opens the
                    // category's article list.
                    val categoryScreenName = if (sc > 0) {
                        "kbSubCategoryListScreen"
                    } else {
                        "kbArticleListScreen"
                    }

                    navHandler?.startNavigation(
                        ZPlatformNavigationData.invoke().add()
                            .setNavigationKey(categoryScreenName)
                            .passData(getBundle(actionKey)).build()
                    )
                }
            }
            "openArticleDetail" -> {
                // selectedArticle must be set before getBundle runs, which reads it for the
                // article id and title.
                selectedArticle = (data as? ZPlatformContentPatternData)?.data as? KBArticleEntity
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("kbArticleDetailScreen")
                        .passData(getBundle(actionKey)).build()
                )
            }
            "zpShowMoreActionClicked" -> {
                currentList = data?.uniqueId
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .setNavigationKey("kbArticleListScreen")
                        .passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        // Some keys return early with only the superclass values. Other keys, and
        // openArticleDetail when no article is selected, fall through to the category fields.
        return super.getBundle(actionKey).apply {
            when (actionKey) {
                "zpShowMoreActionClicked" -> {
                    putString("listType", currentList)
                    return@apply
                }
                "passOnToArticles" -> {
                    putString("categoryId", categoryId)
                    return@apply
                }
                "onLangChoserClick" -> {
                    return@apply
                }
                "zpsearch" -> {
                    return@apply
                }
                "openArticleDetail" -> {
                    selectedArticle?.let {
                        putString("articleId", it.id)
                        putString("articleTitle", it.title)
                        return@apply
                    }
                }
            }
            selectedCategory?.let {
                putString("categoryId", it.id)
                putString("sectionCount", it.sectionsCount.toString())
                // The translated name, when present, overwrites the plain name under the same key.
                putString("categoryName", it.name)
                if (it.translatedName != null) {
                    putString("categoryName", it.translatedName)
                }
            }
            // The next screen receives this screen's category as its parent, which is null when
            // leaving the root list.
            putString("parentCategoryId", categoryId)
        }
    }

    /**
     * The root list pages in steps of 50, matching the fromIdx step in checkAndFetchCategories.
     */
    override fun getLoadMoreOffset() = if (categoryId != null) super.getLoadMoreOffset() else 50

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_categories
        // After a locale change, cached sections and listHasData are reset so that everything is
        // reloaded in the new language.
        if (isLocaleChanged) {
            noDataErrorImg = R.drawable.zdp_ic_lang_error
            noDataErrorImgDark = R.drawable.zdp_ic_lang_error_night
            noDataErrorDescRes = deskCommonUtil.getString(
                context, R.string.DeskPortal_Helpcenter_categories_not_available_for_lang, zdpCommonUtil.getLanguageFromLocale(
                    latestLocale
                )
            )
            popularArticlesData.clear()
            recentArticlesData.clear()
            listHasData = false
            if (categoryPermaLink == null && parentCategoryId != null) {
                // Uses the categoryId already held, since the arguments are read only further
                // down.
                rootCategId = DeskKBDatabase.getInstance(context).deskKBDAO().getRootCategoryId(categoryId)
            }
            screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_community_title)
        } else {
            noDataErrorDescRes = ""
        }
        // Arguments are read only when there is no saved state, so restored screens keep the
        // values they already hold.
        if (savedInstanceBundle == null) {
            arguments?.getString("kbPermaLink")?.let {
                categoryPermaLink = it
                triggerAnEvent(ScreenName.KB_SUB_CATEGORIES, Event.LAUNCH, SourceOfTheEvent.KB_LAUNCH_WITH_PERMA_LINK, null, null, it)
            }
            arguments?.getString("categoryId")?.let {
                categoryId = it
            }
            arguments?.getString("parentCategoryId")?.let {
                parentCategoryId = it
            }
            sectionsCount = arguments?.getInt("sectionsCount", 0)!!
            parentCategName = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_helpcenter_title)
            // The title defaults to the help center title, and an empty name passed in also falls
            // back to it.
            parentCategName = arguments?.getString("categoryName", parentCategName)!!
            val title = if (TextUtils.isEmpty(parentCategName)) deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Dashboard_helpcenter_title
            ) else parentCategName
            screenTitle = title
        }
        // The three segments are rendered after all state and titles are set.
        uiHandler?.renderSegmentUI(ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPSegmentType.bottomNavigationBar)
    }

    override fun retryAction() {
        super.retryAction()
        // Refreshing the UI handler restarts loading through getZPlatformListData.
        uiHandler?.refresh()
    }

    /**
     * Returns true after starting a navigation that replaces this screen. Zero sections leads to
     * the article list, and any other count to the subcategory list. After a locale change it does
     * nothing and returns false, so the caller shows the list itself.
     */
    private fun checkAndPassOn(sectionCount: Int, categoryId: String): Boolean {
        if (!isLocaleChanged) {
            if (sectionCount == 0) {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn()
                        .passData(Bundle().apply {
                            putString("categoryId", categoryId)
                        }).setNavigationKey("kbArticleListScreen")
                        .finishCurrentScreen().build()
                )
            } else {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn()
                        .passData(Bundle().apply {
                            putString("categoryId", categoryId)
                        }).setNavigationKey("kbSubCategoryListScreen")
                        .finishCurrentScreen().build()
                )
            }
            return true
        }
        return false
    }
}
