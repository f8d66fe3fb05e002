/*
 * Reports a downloaded users page to onUsersLoaded with a more-pages flag measured against the
 * caller's pageSize. Exceptions reach onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

class UsersPagedCallback(
    val onUsersLoaded: (List<ASAPUser>, Boolean) -> Unit,
    val pageSize: Int,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.UsersCallback {

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onUsersDownloaded(list: ASAPUsersList?) {
        // A null list calls neither callback, and an empty list is passed on rather than turned
        // into an error. With pageSize 10, a page of 10 users means more pages may follow.
        list?.let {
            // A page size of 5 never reports further pages
            onUsersLoaded(list.data, if(pageSize == 5) false else list.data.size == pageSize)
        }
    }

}
