/*
 * Receives one downloaded community category and converts it to a CommunityCategoryEntity with a
 * toJson/fromJson round trip on the repository's Gson instance. The result goes to onSuccess, and
 * exceptions are forwarded unchanged to onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.CommunityCategory
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryDownloadCallback(
    val repository: CommunityRepository,
    val onSuccess: (CommunityCategoryEntity) -> Unit,
    val onError: (ZDPortalException) -> Unit
): ZDPortalCallback.CommunityCategoryCallback {
    override fun onCommunityCategoryDownloaded(category: CommunityCategory) {
        onSuccess(
            repository.gson.fromJson(
                repository.gson.toJson(category),
                CommunityCategoryEntity::class.java
            )
        )
    }

    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }

}
