/*
 * Lists the followers of one community category by reusing CommunityUsersBinder and swapping in
 * the category follower fetch. initialize must run before triggerDataFetch so the category id is
 * read from the arguments, and each fetch pages from the parent's fromIdx.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CategoryFollowersBinder(c: Context) : CommunityUsersBinder(c) {

    /**
     * Stays "-1" until initialize finds a "communityCategId" argument.
     */
    private var categId = "-1"

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler

    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Falls back to "-1" both when the bundle is null and when the key is missing or holds
        // null.
        categId = arguments?.getString("communityCategId", "-1") ?: "-1"
    }

    override fun triggerDataFetch(
            onSuccess: (List<ASAPUser>, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Set on every fetch so an empty result shows a no-followers header with no description
        // text.
        noDataErrorHeaderRes = R.string.DeskPortal_Errormsg_no_followers
        noDataErrorDescRes = ""
        // Results and errors go straight to the caller's callbacks without any change here.
        communityRepository.getCategoryFollowers(
            categId, fromIdx, onSuccess, onFailure
        )
    }
}
