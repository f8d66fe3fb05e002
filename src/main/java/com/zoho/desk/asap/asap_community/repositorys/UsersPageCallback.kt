/*
 * Reports users in pages with a fixed size of 25. A non-empty list goes to onUsersLoaded with a
 * more-pages flag, and an empty one becomes error 104.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

class UsersPageCallback(
    val onUsersLoaded: (List<ASAPUser>, Boolean) -> Unit,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.UsersCallback {
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onUsersDownloaded(usersList: ASAPUsersList) {
        if(usersList.data.isNotEmpty()){
            // Exactly 25 users means more may follow, and any smaller count ends paging.
            onUsersLoaded(
                usersList.data,
                usersList.data.size == 25
            )
        }else{
            onError(ZDPortalException(104, "No data"))
        }
    }

}
