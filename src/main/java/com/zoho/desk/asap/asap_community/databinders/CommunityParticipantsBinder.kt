/*
 * Lists the participants of one community topic, either as a short preview of avatars or as a full
 * paged list. Each fetch asks the community API for a page of 5 or 25 users from fromIdx and hands
 * the results to the paging callback. The preview binds only the user image and, when tapped,
 * opens a screen that lists all participants; after each load it calls the loaded callback so its
 * host can react.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.asap_community.repositorys.UsersPagedCallback
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/**
 * The primary constructor defaults to the preview mode with a do-nothing callback, and the
 * two-argument constructor below sets up the full list.
 */
internal class CommunityParticipantsBinder (var c: Context, var topicId: String, var isFullList: Boolean = false, var onParticipantsLoaded: () -> Unit = DefaultLoadedCallback): CommunityUsersBinder(c, ZDPCommonConstants.COMMUNITY_ID) {


    override fun triggerDataFetch(
        onSuccess: (users: List<ASAPUser>, paging: Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // The same limit goes to both the request and UsersPagedCallback, so the callback can
        // judge paging by it.
        val limit = if (isFullList) 25 else 5
        ZDPortalCommunityAPI.getTopicParticipants(UsersPagedCallback(onSuccess, limit, onFailure), topicId, HashMap<String, String>().apply {
            put("from", "${fromIdx}")
            put("limit", "$limit")
        })
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The full list uses the base user row; the preview only fills "zpUserImage", with
        // placeholder text made from the name and the photo URL.
        if(isFullList)
            return super.bindListItem(data, items)
        when(val participant = data.data ) {
            is ASAPUser -> {
                items.firstOrNull { it.key == "zpUserImage"}?.let{
                    it.setImageData(participant.run { deskCommonUtil.getPlaceHolderText(name)}, null, participant.photoURL)
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        when(actionKey) {
            "zpFollowersClicked" -> navHandler?.startNavigation(ZPlatformNavigationData.Builder().add().passData(Bundle().apply {
                putString("topicId", topicId)
                putString("screenTitle", deskCommonUtil.getString(context, R.string.DeskPortal_Community_Title_participants))
            }).build())
        }
    }

    constructor(c: Context, topicId: String) : this(c, topicId, true, NoOpLoadedCallback)

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Reports success at once and renders the list segment, which starts the first fetch.
        onSuccess.invoke()
        uiHandler?.renderSegmentUI(ZPSegmentType.listItem)
    }

    override fun onListLoaded() {
        super.onListLoaded()
        onParticipantsLoaded.invoke()
    }

    /**
     * Paging restarts at 1 and the cached rows are cleared before the refresh, so old participants
     * are not shown twice.
     */
    fun refresh() {
        fromIdx = 1
        currentListData.clear()
        uiHandler?.refresh()
    }

}
