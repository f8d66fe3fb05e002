/*
 * After a successful follow or unfollow of a category, updates the locally stored category row and
 * then calls onSuccess. Exceptions go to onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class FollowCategoryCallback(
    val repository: CommunityRepository,
    val categoryId: String,
    val onSuccess: () -> Unit,
    val following: Boolean,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommunityFollowCallback {
    override fun onFollowSuccess() {
        val entity = repository.database.deskCommunityCategoryDAO().getCategory(categoryId)
        // If no stored row exists, only onSuccess runs.
        if (entity != null){
            // `following` is the state before the request. False turns into following and raises
            // the count by one (10 to 11); true turns into not following and lowers it (10 to 9).
            entity.isFollowing = !following
            entity.followersCount = if(!following) entity.followersCount + 1 else entity.followersCount - 1
            repository.database.deskCommunityCategoryDAO().updateCategory(entity)
        }
        onSuccess()
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
