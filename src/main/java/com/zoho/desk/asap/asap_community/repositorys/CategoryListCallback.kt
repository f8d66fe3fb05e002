/*
 * Acts as a function that takes a page of categories and a more-pages flag. It reports the
 * repository's visibleCategories only once the final page arrives.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryListCallback(
    val repository: CommunityRepository,
    val onLoaded: (ArrayList<CommunityCategoryEntity>) -> Unit,
    val onError: (ZDPortalException) -> Unit
): (List<CommunityCategoryEntity>, Boolean) -> Unit {
    override fun invoke(data: List<CommunityCategoryEntity>, hasMore: Boolean) {
        // Pages with hasMore true produce no call at all. On the last page, an empty page or an
        // empty visibleCategories yields error code 104 instead.
        if (!hasMore) {
            if (data.isNotEmpty() && repository.visibleCategories!!.isNotEmpty()) {
                onLoaded(repository.visibleCategories)
            } else {
                onError(ZDPortalException(104, "No data"))
            }
        }
    }

}
