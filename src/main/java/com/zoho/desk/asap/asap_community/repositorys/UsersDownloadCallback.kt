/*
 * Passes a downloaded, non-empty user list straight to onUsersLoaded with no paging flag. An empty
 * list becomes error 104, and exceptions reach onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList

class UsersDownloadCallback(
    val onUsersLoaded: (List<ASAPUser>) -> Unit,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.UsersCallback {

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

    override fun onUsersDownloaded(usersList: ASAPUsersList) {
        if(usersList.data.isNotEmpty()){
            onUsersLoaded(usersList.data)
        }else{
            onError(ZDPortalException(104, "No data"))
        }
    }

}
