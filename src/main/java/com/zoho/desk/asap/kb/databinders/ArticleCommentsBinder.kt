/*
 * Shows the comments of one knowledge-base article as a paged list. initialize reads the article
 * id and locale from the arguments, reports success and asks the UI handler to draw the navigation
 * bars and list. getZPlatformListData then hands back the cached currentListData, or fetches the
 * next page of 50 comments, newest first. It keeps fromIdx, currentListData and
 * isLoadMoreAvailable up to date across calls. bindListItem fills each row's views by key from the
 * ArticleComment stored in its pattern data.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.ArticleComment
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalWebViewBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.repositorys.ArticleCommentsCallbackAdapter
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class ArticleCommentsBinder(
    c: Context
) : ZDPortalListBinder(c, ZDPCommonConstants.KB_ID) {

    private lateinit var kbRepository: KbRepository
    private var currentException: ZDPortalException? = null
    private var isLoadMoreAvailable: Boolean = false
    /**
     * Stays "-1" unless initialize finds an "articleIdFrmDetails" argument.
     */
    private var articleId = "-1"
    /**
     * Resolved when the binder is built; an "articleLocale" argument in initialize replaces it.
     */
    private var articleLocale : String? = KBConfigManager.instance.resolveLocale(context)

    init {
        kbRepository = KbRepository.getInstance(c)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // If the data is not an ArticleComment, the items are returned unchanged.
        val articleComment = data.data as? ArticleComment
        articleComment?.let {
            for (viewData in items) {
                when (viewData.key) {
                    "zpcreatedtime" -> {
                        // commentedTime is first turned into a display time, then into a full date
                        // string.
                        val dateStr = deskCommonUtil.getFullDisplayDate(context, deskCommonUtil.getDisplayTime(context, it.commentedTime))
                        viewData.setData(dateStr)
                    }
                    "zpcreatorname" -> {
                        viewData.setData(it.commenter?.name)
                    }
                    "zpcomment" -> {
                        // Only the "plainText" content type is set as plain text; any other type
                        // is shown in a web view styled with the article CSS.
                        if("plainText" == it.contentType) {
                            viewData.setData(it.content, null, false)
                        } else {
                            viewData.setWebViewDataBridge(
                                ZDPortalWebViewBinder(
                                    context, it.content, false, false, KBConfigManager.instance.getArticleCssUrl(context), null
                                )
                            )
                        }
                    }
                    "zpUserImage" -> {
                        // Placeholder text made from the commenter's name is passed along with the
                        // photo URL.
                        viewData.setImageData(deskCommonUtil.getPlaceHolderText(it.commenter?.name), null, it.commenter?.photoURL)
                    }
                }
            }
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: (list: ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        // A first-page request with data already cached returns the cache without a network call.
        // A load-more request fetches only when the last response said more pages exist; otherwise
        // nothing is called back.
        if(!isLoadMore && currentListData.isNotEmpty()) {
            onListSuccess(currentListData)
        } else if (!isLoadMore || (isLoadMore && isLoadMoreAvailable)) {
            // Comments are fetched in pages of 50, newest first
            ZDPortalKBAPI.getArticleComments(
                ArticleCommentsCallbackAdapter(
                    { articleCommentList, isLoadMoreAvail ->
                        isLoadMoreAvailable = isLoadMoreAvail
                        // fromIdx was read when the request was built; a value of 1 means this is
                        // the first page, so old rows are dropped rather than duplicated.
                        if(fromIdx == 1) currentListData.clear()
                        // Pages advance by 50: requests start from 1, then 51, then 101.
                        fromIdx += 50
                        val result = arrayListOf<ZPlatformContentPatternData>()
                        for (comment in articleCommentList) {
                            result.add(ZPlatformContentPatternData(comment.id, comment))
                        }
                        // An empty page is reported as failure code 104, although fromIdx has
                        // already moved forward.
                        if (result.isNotEmpty()) {
                            currentListData.addAll(result)
                            listHasData = true
                            onListSuccess(result)
                            // Load-more is turned on or off according to the server's flag for
                            // this page.
                            uiHandler?.enableLoadMore(isLoadMoreAvailable)
                        } else {
                            checkDataAndInvokeOnFail(
                                onFail,
                                ZDPortalException(104, "No data")
                            )
                        }
                    },
                    { exception ->
                        currentException = exception
                        // Comment-specific light and dark images, header and description are set
                        // before the failure is passed on.
                        noDataErrorImg = R.drawable.zdp_ic_no_comments
                        noDataErrorImgDark = R.drawable.zdp_ic_no_comments_night
                        noDataErrorHeaderRes = R.string.DeskPortal_errormsg_no_comments_header
                        noDataErrorDescRes = deskCommonUtil.getString(context, R.string.DeskPortal_errormsg_no_comments_desc)
                        checkDataAndInvokeOnFail(onFail, exception)
                    }
                ),
                articleId,
                articleLocale,
                hashMapOf(
                    "from" to fromIdx.toString(),
                    "limit" to "50",
                    "sortBy" to "-commentedTime"
                )
            )
        }
    }

    /**
     * Matches the page size of 50 sent in the request.
     */
    override fun getLoadMoreOffset(): Int {
        return 50
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (uiStateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The base class is set up first, before the arguments are read.
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            listUIHandler,
            navigationHandler
        )
        // A missing key keeps the current article id or locale.
        arguments?.getString("articleIdFrmDetails")?.let { articleId = it }
        arguments?.getString("articleLocale")?.let { articleLocale = it }
        // Success is reported before the title is set and the three segments are rendered.
        onSuccess()
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Label_comments)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun retryAction() {
        // After the base retry handling, refresh asks the UI to reload the list.
        super.retryAction()
        uiHandler?.refresh()
    }
}
