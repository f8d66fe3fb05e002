/*
 * On follow success, calls onSuccess and then asks the category DAO to mark categoryId as
 * followed. Exceptions go to onError unchanged.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class FollowSuccessCallback(
    val onSuccess: () -> Unit,
    val repository: CommunityRepository,
    val categoryId: String,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommunityFollowCallback {
    override fun onFollowSuccess() {
        onSuccess()
        // This runs only after onSuccess returns, so onSuccess sees the stored category before the
        // update.
        repository.database.deskCommunityCategoryDAO().updateFollowed(categoryId)
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
