/*
 * Supplies a platform list of knowledge-base articles, while subclasses decide how to fetch them
 * through fetchRelatedArticles. initialize reports success at once, and getZPlatformListData
 * either fetches fresh rows into currentListData or replays the rows already held there. Each row
 * binds to the article title and a file icon. A tap on one of three action keys records
 * selectedArticle in doPerform, and getBundle then reads it to put the article id and title into
 * the navigation data.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * onLoaded runs only after a non-empty fetched list or a cached replay is delivered, never on an
 * empty response or a failure.
 */
abstract class RelatedArticlesBaseBinder(
    c: Context,
    private val onLoaded: () -> Unit = {},
) : ZDPortalListBinder(c) {

    abstract fun fetchRelatedArticles(
        searchStr: String?,
        onSuccess: (KBArticlesList?) -> Unit,
        onFailure: (ZDPortalException) -> Unit,
    )

    // When non-null, this becomes the patternKey of only the last row of each non-empty fetched
    // list.
    var lastArticlePattern: String? = null
    // Written by doPerform and read by getBundle, so it holds the most recently tapped row.
    var selectedArticle: KBArticle? = null

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // No data is loaded here; rows arrive later through getZPlatformListData.
        onSuccess.invoke()
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A fetch happens for any search string, an empty cache or a load-more request; e.g.
        // search null, five cached rows and isLoadMore false replays those five rows without
        // fetching.
        if (search != null || currentListData.isEmpty() || isLoadMore) {
            // A null or empty response delivers a new empty list, leaves currentListData untouched
            // and skips onLoaded; failures are routed through invokeOnFail.
            fetchRelatedArticles(
                search,
                onSuccess = { response ->
                    response?.data?.takeIf { it.isNotEmpty() }?.let {
                        // Clearing first means the list holds only the latest response, including
                        // after a load-more.
                        currentListData.clear()
                        it.forEach { article ->
                            currentListData.add(
                                ZPlatformContentPatternData(
                                    uniqueId = article.id,
                                    data = article
                                )
                            )
                        }

                        lastArticlePattern?.let {
                            // last() cannot throw here because takeIf admitted only a non-empty
                            // list.
                            currentListData.last().patternKey = it
                        }

                        onListSuccess.invoke(currentListData)
                        onLoaded.invoke()
                    } ?: onListSuccess.invoke(ArrayList())
                },
                onFailure = { invokeOnFail(onFail, it) },
            )
        } else {
            onListSuccess.invoke(currentListData)
            onLoaded.invoke()
        }
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The safe cast makes non-article data bind a null title instead of throwing.
        val article = data.data as? KBArticle
        items.forEach {
            // Both spellings of each key get the same binding; views with other keys are returned
            // unchanged.
            when (it.key) {
                "zpDescription", "zparticledescription" -> it.setData(article?.title)
                "zpIcon", "zparticleicon" -> {
                    it.setImageData(
                        placeHolderIcon = deskCommonUtil.getDrawable(
                            context,
                            R.drawable.zdp_ic_file
                        )
                    )
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // This is set before the action key is matched, so getBundle below reads this row's
        // article.
        selectedArticle = (data as ZPlatformContentPatternData).data as KBArticle
        when (actionKey) {
            "openArticleDetail", "zpRelatedArticleClicked", "zpRecentArticleClicked" -> {
                // If navHandler is null, the tap records the article but does not navigate.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        return super.getBundle(actionKey).apply {
            when (actionKey) {
                "openArticleDetail", "zpRelatedArticleClicked", "zpRecentArticleClicked" -> {
                    // The values come from selectedArticle, so a null article puts null strings in
                    // the bundle.
                    putString("articleId", selectedArticle?.id)
                    putString("articleTitle", selectedArticle?.title)
                    putBoolean("isHideSideMenu", isHideSideMenu)
                }
            }
        }
    }
}
