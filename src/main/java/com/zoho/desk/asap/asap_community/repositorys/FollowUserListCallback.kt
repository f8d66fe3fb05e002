/*
 * On a successful follow change, edits the repository's in-memory usersList to match and then
 * calls onSuccess. If usersList or its data is null, the list is left alone.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser

class FollowUserListCallback(
    val onError: (ZDPortalException?) -> Unit,
    val repository: CommunityRepository,
    val onSuccess: () -> Unit,
    val following: Boolean,
    val userId: String?
): ZDPortalCallback.CommunityFollowCallback {
    override fun onFollowSuccess() {
        repository.usersList?.data?.let {
            // When following is false, the first user whose id equals userId is removed. When it
            // is true, a new ASAPUser carrying only that id is appended.
            if (!following) {
                val userData = it.find { userData -> (userData.id == userId) }
                it.remove(userData)
            } else {
                val newUser = ASAPUser()
                newUser.id = userId
                it.add(newUser)
            }
        }
        onSuccess()
    }

    override fun onException(exception: ZDPortalException?) {
        onError(exception)
    }

}
