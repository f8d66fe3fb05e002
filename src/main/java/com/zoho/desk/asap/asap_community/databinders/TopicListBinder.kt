/*
 * Shows a category's topics in pages of five, fetching one extra topic to learn whether more
 * exist. getZPlatformListData either reuses topics cached from the first fetch or fetches from the
 * repository. Both paths end in appendTopicPatterns, which builds the patterns, marks the final
 * item and reports through onHasMore. bindListItem then fills each pattern's icon and subject.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class TopicListBinder(c: Context, override var categoryId : String?, private var hideSideMenu : Boolean, private var onHasMore : ((Boolean) -> Unit)?) : PagedListBinder(c) {
    /**
     * Both the page size and the fetch limit come from this: a fetch asks for 6 topics and at most
     * 5 are shown.
     */
    private val pageSize = 5
    /**
     * Set on the first successful fetch and never cleared here, so later list requests reuse it
     * with no network call.
     */
    private var cachedTopics : List<TopicEntity>? = null
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val topic = data.data as? TopicEntity
        items.forEach {
            when(it.key){
                "zparticleicon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_file))
                }
                "zparticledescription" -> {
                    it.setData(topic?.subject)
                }
                else -> {}
            }
        }

        return items
    }



    /**
     * Example: 6 topics give 5 patterns and onHasMore(true); 3 topics give 3 patterns, the third
     * keyed "lastArticlePattern", and onHasMore(false).
     */
    fun appendTopicPatterns(topics: List<TopicEntity>, patterns: ArrayList<ZPlatformContentPatternData>,
                                    onSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit)){
        topics.take(pageSize).forEach {
            patterns.add(ZPlatformContentPatternData(it.id,it))
        }
        // At most pageSize topics means no extra topic came back, so the shown list is complete
        // and its last item gets its own pattern key.
        if(topics.size <= pageSize){
            // last() throws on an empty list, so this step relies on at least one pattern being
            // present.
            patterns.last().patternKey = "lastArticlePattern"
        }
        onHasMore?.invoke(topics.size > pageSize)
        onSuccess(patterns)
    }

    override fun getZPlatformListData(
        onListSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        searchQuery: String?,
        isSearch: Boolean
    ) {
        // Fetch failures are swallowed: neither onFail nor onListSuccess is called.
        val onFailure = { _: ZDPortalException ->
            //ignored
        }
        val topicPatterns = arrayListOf<ZPlatformContentPatternData>()
        // The elvis operator runs the fetch only when nothing is cached yet.
        cachedTopics?.let {
            appendTopicPatterns(it,topicPatterns,onListSuccess)
        } ?: communityRepository.fetchTopics(
            type = null,
            categoryId = categoryId,
            from = fromIdx,
            limit = pageSize + 1,
            onSuccess = {topicsList, isPrivileged, hasMore ->
                cachedTopics = topicsList
                if(!hasMore){
                    // fromIdx is a paging offset from the base binder, and it moves by 25 only
                    // when the repository reports no more items.
                    fromIdx += 25
                }
                appendTopicPatterns(topicsList,topicPatterns,onListSuccess)
            },
            onFailure = onFailure
        )
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // The constructor's hideSideMenu value is copied onto the base field only after the base
        // initialize has run.
        this.isHideSideMenu = hideSideMenu
        onSuccess.invoke()
        this.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun getLoadMoreOffset(): Int {
        // 5 × 5 = 25, the same step that fromIdx advances by.
        return pageSize * 5
    }
}
