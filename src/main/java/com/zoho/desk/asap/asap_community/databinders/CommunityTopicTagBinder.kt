/*
 * Feeds a list view with topic tags and an editable input cell, and opens a tag-filtered view when
 * a tag is tapped. Tags arrive through the constructor or setTags. getZPlatformListData and
 * loadTags wrap each tag in a content pattern, and bindListItem fills each pattern's view slots
 * from it. doPerform turns a tap into a navigation request that carries the selected tag's name.
 * Clicks only navigate after initialize has run, because the navigation handler is checked for
 * null first.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class CommunityTopicTagBinder(c: Context, var topicTags : ArrayList<CommunityTopicTag>?): ZDPortalListBinder(c) {

    /**
     * Holds the last view bound under the "editableCell" key so it can be reached after binding;
     * it stays null until such a cell is bound.
     */
    var editableCell : ZPlatformViewData? = null
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Data that is not a CommunityTopicTag becomes null, so the text slots are set to null
        // instead of throwing.
        val communityTopicTag = data.data as? CommunityTopicTag
        items.forEach {
            when(it.key){
                "zpTag" -> {
                    it.setData(communityTopicTag?.name)
                }
                "zpTagLabel" -> {
                    it.setData(communityTopicTag?.name)
                }
                "zpTagClearIcon" -> {
                    it.setImageData(null, deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_close))
                }
                "editableCell" -> {
                    // Each bind of an editable cell replaces the stored reference with the newest
                    // view.
                    editableCell = it
                    it.setData(null, deskCommonUtil.getString(context,R.string.DeskPortal_Community_AddTopic_tag_placeholder))
                }
            }
        }
        return items
    }

    override fun getZPlatformListData(
        onListSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        searchQuery: String?,
        isSearch: Boolean
    ) {
        // The search query, the search flag and onFail are not used here: the current tags are
        // always returned, with no placeholder added.
        loadTags(onListSuccess, null)
    }
    /**
     * The tags are copied into a fresh list, so later changes to the caller's list do not reach
     * this binder; null gives an empty list, not a null one.
     */
    fun setTags(tags : List<CommunityTopicTag>?){
        val list = ArrayList<CommunityTopicTag>()
        if (tags != null) {
            list.addAll(tags)
        }
        topicTags = list
        // Safe call: before initialize has set a UI handler, the tags are stored but nothing is
        // redrawn.
        uiHandler?.refresh()
    }
    fun loadTags(
        onListSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit),
        placeHolder : ZPlatformContentPatternData?
    ){
        val tagsList = arrayListOf<ZPlatformContentPatternData>()
        // Pattern ids are list positions as strings, so three tags get "0", "1" and "2"; a null
        // tag list yields no tag patterns.
        topicTags?.forEachIndexed { index, tag ->
            tagsList.add(ZPlatformContentPatternData(index.toString(),tag))
        }
        // An optional placeholder pattern always goes after every tag.
        placeHolder?.let {
            tagsList.add(it)
        }
        onListSuccess(tagsList)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey){
            "zpTagClicked" -> {
                navHandler?.let {
                    val builder = ZPlatformNavigationData.Builder().add()
                    val bundle = Bundle().apply {
                        putBoolean("isHideSideMenu", isHideSideMenu)
                        // The tag name is null when the tapped data is not a content pattern
                        // holding a CommunityTopicTag.
                        putString("selectedTag", ((data as? ZPlatformContentPatternData)?.data as? CommunityTopicTag)?.name)
                    }
                    it.startNavigation(builder.passData(bundle).build())
                }
            }
        }
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: (() -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // The list-item segment is rendered before onSuccess reports that initialisation is done.
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        onSuccess()
    }

}
